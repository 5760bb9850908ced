package com.zenredor.util.model;

import com.zenredor.App;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.models.NLinkedList;

import java.util.Objects;

/**
 * Model holding a linked list of find users
 *
 */
public class FindLinkedList extends NLinkedList<User> {

    public FindLinkedList() {
    }

    public FindLinkedList(FindLinkedList findsLinkedList) {
        setList(findsLinkedList);
    }

    /**
     * Adds a new Find. If Find was already in the list, it will be replaced and put last.
     */
    public void addOrOwerwrite(User find) {
        for (int i = 0; i < size(); i++) {
            User cachedUser = get(i);
            // Objects.equals is used because getId returns a boxed value, which == would compare
            // by reference.
            if (find != null && cachedUser != null && Objects.equals(cachedUser.getId(), find.getId())) {
                remove(i);
            }
        }
        addLast(find);
    }

    public User getById(long id) {
        for (User find : this) {
            // Only the int value of the user id is compared with the long id.
            if (find.getId().intValue() == id) {
                return find;
            }
        }
        return null;
    }

    public boolean removeById(long id) {
        for (User find : this) {
            if (find.getId().intValue() == id) {
                remove(find);
                return true;
            }
        }
        return false;
    }

    /**
     * Returns true if list is outdated or smaller than the minimum threshold, indicating it can fetch more from server
     */
    public boolean needsUpdate() {
        if (isOutdated()) {
            return true;
        }
        return !(size() >= App.MINIMUM_STORED_FINDS_THRESHOLD);
    }

}
