/*
 * Holds one place within a meeting timeslot: a name plus three numeric ids. parseFrom reads all
 * four values from a JSON object and passes them to the full constructor. The no-argument
 * constructor leaves the name null and the ids at zero.
 */
package com.zenredor.util.model;

import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;

public class MeetingLocation implements Serializable {
    String locationName;
    long locationId;
    long containerId;
    long slotId;

    public MeetingLocation() {
    }

    public MeetingLocation(String locationName, long locationId, long containerId, long slotId) {
        this.locationName = locationName;
        this.locationId = locationId;
        this.containerId = containerId;
        this.slotId = slotId;
    }

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public long getLocationId() {
        return locationId;
    }

    public void setLocationId(long locationId) {
        this.locationId = locationId;
    }

    public long getContainerId() {
        return containerId;
    }

    public void setContainerId(long containerId) {
        this.containerId = containerId;
    }

    public long getSlotId() {
        return slotId;
    }

    public void setSlotId(long slotId) {
        this.slotId = slotId;
    }

    /**
     * Every key is read with a get accessor rather than an opt one. If the read of location_name,
     * location_id, container_id or slot_id throws, the exception leaves through the declared
     * throws clause and no object is built.
     */
    public static MeetingLocation parseFrom(NJSONObject json) throws Exception {

        String locationName = json.getString("location_name");
        long locationId = json.getLong("location_id");
        long containerId = json.getLong("container_id");
        long slotId = json.getLong("slot_id");

        return new MeetingLocation(locationName, locationId, containerId, slotId);
    }
}
