/*
 * Field-less event class; the RatingSavedEvent type is the signal.
 */
package com.zenredor.eventbus;

public class RatingSavedEvent {
}
