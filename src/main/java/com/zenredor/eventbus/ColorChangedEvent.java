/*
 * Field-less event class; its type alone is the message sent.
 */
package com.zenredor.eventbus;

public class ColorChangedEvent {
}
