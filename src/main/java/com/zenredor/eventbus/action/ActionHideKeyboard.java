/*
 * Action event with no fields; its type alone is the request.
 */
package com.zenredor.eventbus.action;

public class ActionHideKeyboard {
}
