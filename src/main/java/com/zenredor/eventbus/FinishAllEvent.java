/*
 * Event with no fields; subscribers act on its type alone.
 */
package com.zenredor.eventbus;

public class FinishAllEvent {
}
