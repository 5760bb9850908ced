/*
 * Event carrying a filter block view; when ListFilterFragment receives it, it scrolls to that
 * view's top.
 */
package com.zenredor.eventbus.action;

import android.view.View;

public class ActionScrollToFilterBlock {

    private final View filterBlock;

    public ActionScrollToFilterBlock(View filterBlock) {
        this.filterBlock = filterBlock;
    }

    public View getFilterBlock() {
        return filterBlock;
    }
}
