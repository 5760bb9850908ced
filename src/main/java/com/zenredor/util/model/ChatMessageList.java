/*
 * Keeps one chat's messages in the order they were added. It ties a locally sent message to its
 * server id once that id is known, and looks messages up by id with a linear scan.
 */
package com.zenredor.util.model;

import dk.taltaren.models.NArrayList;

import java.util.Collection;

/**
 * Represents a list of message of one chat.
 *
 */
public class ChatMessageList extends NArrayList<ChatMessage> {

    public ChatMessageList() {
    }

    public ChatMessageList(final ChatMessageList source) {
        setList(source);
    }

    public ChatMessage getById(long id) {
        for (ChatMessage chatMessage : this) {
            if (chatMessage.getId() == id) {
                return chatMessage;
            }
        }
        return null;
    }

    @Override
    public void setList(Collection<? extends ChatMessage> source) {
        if (source != null) {
            super.setList(source);
        }
    }

    public boolean removeById(long id) {
        for (ChatMessage message : this) {
            if (message.getId() == id) {
                remove(message);
                return true;
            }
        }
        return false;
    }

    public void addChatMessage(ChatMessage chatMessage) {
        add(chatMessage);
    }

    /**
     * The lookup must use clientSideId before setId runs; afterwards the message is found only by
     * serverSideId. An unknown client id does nothing.
     */
    public void setLoadingForAddingFalse(long clientSideId, long serverSideId) {
        ChatMessage chatMessage = getById(clientSideId);
        if (chatMessage != null) {
            chatMessage.setLoadingLoadingForAdding(false);
            chatMessage.setId(serverSideId);
        }
    }

}
