/*
 * Event with no fields; subscribers react to this type alone.
 */
package com.zenredor.eventbus.search;

public class SearchCompleteWithResultsEvent {
}
