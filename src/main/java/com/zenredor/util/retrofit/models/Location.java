package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * A meeting location free in a time slot, with the ids a meeting request sends.
 */
public class Location {

    @SerializedName("location_name")
    @Expose
    private String locationName;
    @SerializedName("location_id")
    @Expose
    private Long locationId;
    @SerializedName("container_id")
    @Expose
    private Long containerId;
    @SerializedName("slot_id")
    @Expose
    private Long slotId;

    public String getLocationName() {
        return locationName;
    }

    public Long getLocationId() {
        return locationId;
    }

    public Long getContainerId() {
        return containerId;
    }

    public Long getSlotId() {
        return slotId;
    }
}
