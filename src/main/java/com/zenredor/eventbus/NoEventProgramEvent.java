/*
 * Event with no data; its class is the entire message.
 */
package com.zenredor.eventbus;

public class NoEventProgramEvent {
}
