/*
 * Event with no fields; WrongPasswordEvent's type alone is the message.
 */
package com.zenredor.eventbus.newlogin;

public class WrongPasswordEvent {
}
