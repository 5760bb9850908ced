/*
 * Event with no data; subscribers match on its type only.
 */
package com.zenredor.eventbus.userfeed;

public class FeedLoadedEvent {
}
