/*
 * Field-less event; NewLoginEmailLinkActivity ends its progress and shows the sent text.
 */
package com.zenredor.eventbus.newlogin;

public class MagicLinkSentEvent {
}
