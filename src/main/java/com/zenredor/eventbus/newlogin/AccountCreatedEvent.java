/*
 * Event with no fields; subscribers react to its type alone.
 */
package com.zenredor.eventbus.newlogin;

public class AccountCreatedEvent {
}
