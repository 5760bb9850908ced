/*
 * Event with no data; subscribers match on this class alone.
 */
package com.zenredor.eventbus;

public class ConnectionToUserChangedEvent {
}
