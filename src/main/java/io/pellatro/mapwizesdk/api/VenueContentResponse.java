package io.pellatro.mapwizesdk.api;

import com.mapbox.geojson.FeatureCollection;

import java.util.List;

/**
 * What the map draws of one floor of a venue in one universe: its layers and its features.
 */
public class VenueContentResponse {

    private List<Layer> layers;
    private FeatureCollection featureCollection;

    VenueContentResponse(String venueId, String universeId, Double floor, List<Layer> layers, FeatureCollection featureCollection) {
        this.layers = layers;
        this.featureCollection = featureCollection;
    }

    public List<Layer> getLayers() {
        return layers;
    }

    public FeatureCollection getFeatureCollection() {
        return featureCollection;
    }
}
