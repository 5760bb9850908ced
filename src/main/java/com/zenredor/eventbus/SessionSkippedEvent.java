/*
 * Field-less event; the class itself is the whole message.
 */
package com.zenredor.eventbus;

public class SessionSkippedEvent {
}
