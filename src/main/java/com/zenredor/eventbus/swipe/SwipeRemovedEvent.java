/*
 * Field-less event; SwipeRemovedEvent's class is the whole message.
 */
package com.zenredor.eventbus.swipe;

public class SwipeRemovedEvent {
}
