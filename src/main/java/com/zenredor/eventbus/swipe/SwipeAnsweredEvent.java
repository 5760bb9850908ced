package com.zenredor.eventbus.swipe;

/**
 * Posted when an answer on a user (interested or skipped) outside the swipe deck was saved.
 */
public class SwipeAnsweredEvent {

    private final long userId;
    private final boolean interested;

    public SwipeAnsweredEvent(long userId, boolean interested) {
        this.userId = userId;
        this.interested = interested;
    }

    public long getUserId() {
        return userId;
    }

    public boolean isInterested() {
        return interested;
    }
}
