package com.zenredor.eventbus;

public class SessionChangedEvent {

    /**
     * Where the session was changed: IN_DETAILS is the session details screen.
     */
    public enum TYPE {
        IN_DETAILS
    }

    private final TYPE type;

    public SessionChangedEvent(TYPE type) {
        this.type = type;
    }

    public TYPE getType() {
        return type;
    }
}
