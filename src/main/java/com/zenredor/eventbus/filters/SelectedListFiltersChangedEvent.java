/*
 * Field-less event; on receiving one, ListFilterFragment marks its filters as changed.
 */
package com.zenredor.eventbus.filters;

public class SelectedListFiltersChangedEvent {
}
