package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * What a search looks for: a text, the kinds of objects ("venue", "placelist", "place") and the
 * venue, universe or organization it is limited to. Null fields do not limit it.
 */
public class SearchParams {

    private String query;
    private String[] objectClass;
    private String venueId;
    private String universeId;
    private String organizationId;

    public SearchParams(String query, @NonNull String[] objectClass, String venueId, String universeId, String organizationId) {
        this.query = query;
        this.objectClass = objectClass;
        this.venueId = venueId;
        this.universeId = universeId;
        this.organizationId = organizationId;
    }

    public String getQuery() {
        return query;
    }

    @NonNull
    public String[] getObjectClass() {
        return objectClass;
    }

    public String getVenueId() {
        return venueId;
    }

    public String getUniverseId() {
        return universeId;
    }

    public String getOrganizationId() {
        return organizationId;
    }

    /**
     * The search request's body; fields that are not set are null.
     */
    @NonNull
    JSONObject toJson() {
        Map<String, Object> json = new HashMap<>();
        json.put("query", query);
        json.put("objectClass", objectClass);
        json.put("venueId", venueId);
        json.put("universeId", universeId);
        json.put("organizationId", organizationId);
        return new JSONObject(json);
    }
}
