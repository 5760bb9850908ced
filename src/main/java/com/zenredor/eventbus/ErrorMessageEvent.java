/*
 * Event holding one message string, fixed when it is built.
 */
package com.zenredor.eventbus;

public class ErrorMessageEvent {

    private final String message;

    public ErrorMessageEvent(String message) {
        this.message = message;
    }
}
