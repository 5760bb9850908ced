/*
 * Event with no fields; its type alone tells subscribers something.
 */
package com.zenredor.eventbus;

public class ProfileUpdatedEvent {
}
