/*
 * Event with no fields; subscribers react to this type alone.
 */
package com.zenredor.eventbus;

public class SessionLimitReachedEvent {
}
