/*
 * Event carrying the filter block view whose value search began; ListFilterFragment scrolls that
 * block into view.
 */
package com.zenredor.eventbus.filters;

import android.view.View;

public class SearchForFilterValuesStartedEvent {

    private final View filterBlock;

    public SearchForFilterValuesStartedEvent(View filterBlock) {
        this.filterBlock = filterBlock;
    }

    public View getFilterBlock() {
        return filterBlock;
    }
}
