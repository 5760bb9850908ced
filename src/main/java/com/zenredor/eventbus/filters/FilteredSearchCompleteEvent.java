/*
 * Event carrying a list of GenericModel results; getThings returns the same reference the
 * constructor received.
 */
package com.zenredor.eventbus.filters;

import com.zenredor.util.model.GenericModel;

import java.util.List;

public class FilteredSearchCompleteEvent {

    private final List<GenericModel> things;

    public FilteredSearchCompleteEvent(List<GenericModel> things) {
        this.things = things;
    }

    public List<GenericModel> getThings() {
        return things;
    }
}
