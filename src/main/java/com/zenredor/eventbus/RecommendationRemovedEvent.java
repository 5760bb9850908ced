/*
 * Event holding the User object given to its constructor, in one final field.
 */
package com.zenredor.eventbus;

import com.zenredor.util.retrofit.models.User;

public class RecommendationRemovedEvent {

    private final User user;

    public RecommendationRemovedEvent(User user) {
        this.user = user;
    }
}
