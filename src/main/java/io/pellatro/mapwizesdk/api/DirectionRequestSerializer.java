/*
 * Turns a direction request into a JSON object with a fixed "objectClass" tag, a "from" point,
 * "to" and "waypoints" arrays and an "options" object holding the accessibility and
 * waypoint-optimisation flags. serializeDirectionRequest hands each list to serializeWaypoints,
 * which hands each element to serializePoint. A null point or list comes back as null. Passing
 * that null to org.json's put leaves the key out of the result.
 */
package io.pellatro.mapwizesdk.api;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings("ALL")
class DirectionRequestSerializer {


    /**
     * Builds the top-level object. Under org.json's put, a null "from", "to" or "waypoints" leaves
     * that key out rather than storing null, while both option flags are always written.
     */
    static JSONObject serializeDirectionRequest(DirectionRequestObject directionRequest) throws JSONException {
        JSONObject directionRequestObject = new JSONObject();
        directionRequestObject.put("objectClass", "DirectionRequestObject");
        DirectionPointWrapper from = directionRequest.getFrom();
        directionRequestObject.put("from", serializePoint(from));
        directionRequestObject.put("to", serializeWaypoints(directionRequest.getTo()));
        directionRequestObject.put("waypoints", serializeWaypoints(directionRequest.getWaypoints()));
        JSONObject optionsObject = new JSONObject();
        optionsObject.put("isAccessible", directionRequest.isAccessible());
        optionsObject.put("waypointOptimize", directionRequest.isWaypointOptimize());
        directionRequestObject.put("options", optionsObject);
        return directionRequestObject;
    }

    /**
     * Keeps the order of the list, so the waypoint at index 0 stays first in the array. An empty
     * list gives an empty array, and a null list gives null.
     */
    static JSONArray serializeWaypoints(List<DirectionPointWrapper> waypoints) throws JSONException {
        if (waypoints == null) return null;
        JSONArray waypointList = new JSONArray();
        for (DirectionPointWrapper directionPointObject : waypoints) {
            waypointList.put(serializePoint(directionPointObject));
        }
        return waypointList;
    }

    /**
     * Writes only the fields that are non-null, so a point given only by placeId carries no
     * coordinate keys at all.
     */
    static JSONObject serializePoint(DirectionPointWrapper point) throws JSONException {
        if (point == null) return null;
        JSONObject directionPointObject = new JSONObject();
        directionPointObject.put("objectClass", "DirectionPointWrapper");
        // Latitude goes out under both "latitude" and "lat", so a reader that looks for either
        // name finds it.
        if (point.getLatitude() != null) {
            directionPointObject.put("latitude", point.getLatitude());
            directionPointObject.put("lat", point.getLatitude());
        }
        // Longitude is written three times, under "longitude", "lon" and "lng".
        if (point.getLongitude() != null) {
            directionPointObject.put("longitude", point.getLongitude());
            directionPointObject.put("lon", point.getLongitude());
            directionPointObject.put("lng", point.getLongitude());
        }
        if (point.getFloor() != null) {
            directionPointObject.put("floor", point.getFloor());
        }
        if (point.getPlaceId() != null) {
            directionPointObject.put("placeId", point.getPlaceId());
        }
        if (point.getPlaceListId() != null) {
            directionPointObject.put("placeListId", point.getPlaceListId());
        }
        if (point.getVenueId() != null) {
            directionPointObject.put("venueId", point.getVenueId());
        }
        return directionPointObject;
    }
}
