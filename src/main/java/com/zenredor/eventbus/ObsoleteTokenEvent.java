/*
 * Field-less event; subscribers match on ObsoleteTokenEvent's type alone.
 */
package com.zenredor.eventbus;

public class ObsoleteTokenEvent {
}
