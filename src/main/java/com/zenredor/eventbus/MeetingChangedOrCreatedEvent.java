/*
 * Event holding a user id as a long, set at construction.
 */
package com.zenredor.eventbus;

public class MeetingChangedOrCreatedEvent {

    private final long userId;

    public MeetingChangedOrCreatedEvent(long userId) {
        this.userId = userId;
    }
}
