/*
 * Event bundling a container id, a list type id and a list of AvailableFilterFacet; all three are
 * final fields set once by the constructor.
 */
package com.zenredor.eventbus.filters;

import com.zenredor.util.retrofit.models.AvailableFilterFacet;

import java.util.List;

public class AvailableFacetsLoadedEvent {

    private final int containerId;
    private final String listTypeId;
    private final List<AvailableFilterFacet> facets;

    public AvailableFacetsLoadedEvent(int containerId, String listTypeId, List<AvailableFilterFacet> facets) {
        this.containerId = containerId;
        this.listTypeId = listTypeId;
        this.facets = facets;
    }
}
