/*
 * Event carrying one session id string, fixed when the event is created.
 */
package com.zenredor.eventbus;

public class SessionAddedEvent {

    private final String sessionId;

    public SessionAddedEvent(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getSessionId() {
        return sessionId;
    }
}
