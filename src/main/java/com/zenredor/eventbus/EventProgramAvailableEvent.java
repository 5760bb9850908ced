/*
 * Field-less event; receiving this type is itself the whole signal.
 */
package com.zenredor.eventbus;

public class EventProgramAvailableEvent {
}
