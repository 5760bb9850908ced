package com.zenredor.util.model;

import com.zenredor.App;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.models.NArrayList;

/**
 * Model holding a list of find users.
 *
 */
public class FindList extends NArrayList<User> {

    public FindList() {
    }

    public FindList(FindList findsList) {
        setList(findsList);
    }

    public User getById(long id) {
        for (User find: this) {
            // Only the int value of the user id is compared with the long id.
            if (find.getId().intValue() == id) {
                return find;
            }
        }
        return null;
    }

    public boolean removeById(long id) {

        // Removes only the first match and returns right away, so iteration stops after the
        // removal.
        for (User find: this) {
            if (find.getId().intValue() == id) {
                remove(find);
                return true;
            }
        }
        return false;

    }

    /** Returns true if list is outdated or smaller than the minimum threshold, indicating it can fetch more from server */
    public boolean needsUpdate() {
        // An outdated list always needs an update, whatever its size.
        if (isOutdated()) {
            return true;
        }
        if (size() >= App.MINIMUM_STORED_FINDS_THRESHOLD) {
            return false;
        } else {
            return true;
        }
    }

}
