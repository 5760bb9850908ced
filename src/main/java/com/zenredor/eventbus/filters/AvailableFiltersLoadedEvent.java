/*
 * Event bundling a container id, a list type id and a list of AvailableFilter; all three are final
 * fields set once by the constructor.
 */
package com.zenredor.eventbus.filters;

import com.zenredor.util.retrofit.models.AvailableFilter;

import java.util.List;

public class AvailableFiltersLoadedEvent {

    private final int containerId;
    private final String listTypeId;
    private final List<AvailableFilter> filters;

    public AvailableFiltersLoadedEvent(int containerId, String listTypeId, List<AvailableFilter> filters) {
        this.containerId = containerId;
        this.listTypeId = listTypeId;
        this.filters = filters;
    }
}
