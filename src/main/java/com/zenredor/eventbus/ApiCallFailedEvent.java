/*
 * Event holding one tag string, fixed when the event is constructed.
 */
package com.zenredor.eventbus;

public class ApiCallFailedEvent {

    private final String tag;

    public ApiCallFailedEvent(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
