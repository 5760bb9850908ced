/*
 * Event carrying a chat search text, set once by the constructor.
 */
package com.zenredor.eventbus;

public class ChatSearchEvent {

    private final String text;

    public ChatSearchEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
