/*
 * Holds chats and keeps them in step with an incoming set, matching by id. updateList drops chats
 * whose id is absent from that set, merges matching ones through Chat.update, appends new ones,
 * then sorts by Chat's natural ordering. Lookups are linear scans that compare ids only.
 */
package com.zenredor.util.model;

import dk.taltaren.models.NArrayList;

import java.util.Collection;
import java.util.Collections;

/**
 * This class represents a list of chats
 *
 */
public class ChatList extends NArrayList<Chat> {

    public ChatList() {
    }

    public ChatList(ChatList chats) {
        setList(chats);
    }

    public Chat getById(long id) {
        for (Chat chat : this) {
            if (chat.getId() == id) {
                return chat;
            }
        }
        return null;
    }

    /**
     * Example: held ids [1,2,3], incoming [2,4]: 1 and 3 are removed, 2 is updated in place, 4 is
     * appended, then the list is sorted.
     */
    public void updateList(Collection<? extends Chat> comingList) {
        // Removal walks a copy so removeById can change this list while the loop runs.
        ChatList cloneList = new ChatList();
        cloneList.addAll(this);
        for (Chat cur : cloneList) {
            boolean isInComingList = false;
            for (Chat newInComingList : comingList) {
                if (cur.getId() == newInComingList.getId()) {
                    isInComingList = true;
                }
            }
            if (!isInComingList) {
                removeById(cur.getId());
            }
        }

        // Update existing chats with the incoming ones of the same id, add the rest
        for (Chat newInComingList : comingList) {
            boolean updated = false;
            long id = newInComingList.getId();
            // There is no break here, so if the incoming set repeats an id, the first copy is
            // added and the later copies update it.
            for (Chat oldInComingList : this) {
                if (oldInComingList.getId() == id) {
                    oldInComingList.update(newInComingList);
                    updated = true;
                }
            }
            if (!updated) {
                add(newInComingList);
            }
        }

        sortByNewestMessage();
    }


    public boolean removeById(long id) {
        for (Chat chat : this) {
            if (chat.getId() == id) {
                remove(chat);
                return true;
            }
        }
        return false;
    }

    public void sortByNewestMessage() {
        if (size() <= 1) {
            return;
        } else {
            Collections.sort(this);
        }
    }

    /**
     * Null is ignored; ids already held, including repeats within chats, are skipped by addItem.
     */
    public void addItems(Collection<Chat> chats) {
        if (chats != null) {
            for (Chat chat : chats) {
                addItem(chat);
            }
        }
    }

    public void addItem(Chat chat) {
        if (!hasItem(chat)) {
            add(chat);
        }
    }

    public boolean hasItem(Chat chat) {
        for (Chat existingChat : this) {
            if (existingChat.getId() == chat.getId()) {
                return true;
            }
        }
        return false;
    }


}
