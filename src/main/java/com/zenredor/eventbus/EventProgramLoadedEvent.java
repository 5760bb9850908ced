/*
 * Event reporting, in one boolean flag, whether the event program load succeeded.
 */
package com.zenredor.eventbus;

public class EventProgramLoadedEvent {

    private final boolean success;

    public EventProgramLoadedEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }
}
