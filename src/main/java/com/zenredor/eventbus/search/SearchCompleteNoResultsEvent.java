/*
 * Field-less event class; its type alone is the signal.
 */
package com.zenredor.eventbus.search;

public class SearchCompleteNoResultsEvent {
}
