/*
 * Field-less event class; ForbiddenEvent's type alone is the signal.
 */
package com.zenredor.eventbus;

public class ForbiddenEvent {
}
