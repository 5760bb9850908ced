/*
 * Event with no data; subscribers match on its type only.
 */
package com.zenredor.eventbus;

public class TranslationsLoadedEvent {
}
