package io.pellatro.mapwizesdk.api;

import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

/**
 * The venues the map shows, as GeoJSON features, and the icons the features name.
 */
public class VenuesResponse {

    private List<PellatroIcon> pellatroIcons;
    private FeatureCollection featureCollection;

    VenuesResponse(List<PellatroIcon> pellatroIcons, FeatureCollection featureCollection) {
        this.pellatroIcons = pellatroIcons;
        this.featureCollection = featureCollection;
    }

    /**
     * From cached venues: their features by GeoJSONBuilder, each venue's own icon under its icon url.
     */
    VenuesResponse(List<Venue> venues) {
        pellatroIcons = new ArrayList<>();
        for (Venue venue : venues) {
            if (venue.getIconBase64() != null) {
                pellatroIcons.add(new PellatroIcon(venue.getIconUrl(), venue.getIconBase64()));
            }
        }
        try {
            featureCollection = FeatureCollection.fromJson(GeoJSONBuilder.venuesToGeoJson(venues));
        } catch (JSONException e) {
            e.printStackTrace();
            featureCollection = FeatureCollection.fromFeatures(new ArrayList<>());
        }
    }

    public List<PellatroIcon> getPellatroIcons() {
        return pellatroIcons;
    }

    public FeatureCollection getFeatureCollection() {
        return featureCollection;
    }
}
