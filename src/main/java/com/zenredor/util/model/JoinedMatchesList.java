package com.zenredor.util.model;

import dk.taltaren.models.NArrayList;

/**
 * This model represents a list of all users the logged in user
 * has met with.
 *
 */
public class JoinedMatchesList extends NArrayList<User> {

    public JoinedMatchesList() {
    }

    public JoinedMatchesList(JoinedMatchesList joinedMatchesList) {
        setList(joinedMatchesList);
    }

    /**
     * Returns the first user with the id, or null if none has it.
     */
    public User getById(long id) {
        for (User joinedMatch : this) {
            if (joinedMatch.getId() == id) {
                return joinedMatch;
            }
        }
        return null;
    }

    /**
     * Removes only the first match and reports whether one was removed.
     */
    public boolean removeById(long id) {
        for (User joinedMatch : this) {
            if (joinedMatch.getId() == id) {
                remove(joinedMatch);
                return true;
            }
        }
        return false;
    }

}
