/*
 * Event with no fields; subscribers react to its type alone.
 */
package com.zenredor.eventbus;

public class BackPressedEvent {
}
