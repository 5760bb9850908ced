/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): the native peer of a
 * GeoJSON source, keeping its id, URL and features.
 */
package mapboxgl;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.FeatureCollection;
import com.mapbox.geojson.Geometry;
import com.mapbox.mapboxsdk.style.sources.GeoJsonSource;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps the source's features as plain lists, so a query returns exactly what was last set.
 */
@Implements(value = GeoJsonSource.class, isInAndroidSdk = false)
public class ShadowGeoJsonSource extends ShadowSource {

    private String url;
    private List<Feature> features = new ArrayList<>();

    List<Feature> getFeatures() {
        return features;
    }

    @Implementation
    protected void initialize(String layerId, Object options) {
        id = layerId;
    }

    @Implementation
    protected void nativeSetUrl(String url) {
        this.url = url;
    }

    @Implementation
    protected String nativeGetUrl() {
        return url;
    }

    @Implementation
    protected void nativeSetGeoJsonString(String json) {
        List<Feature> parsed = FeatureCollection.fromJson(json).features();
        features = parsed != null ? parsed : new ArrayList<>();
    }

    @Implementation
    protected void nativeSetFeatureCollection(FeatureCollection collection) {
        features = collection.features() != null ? collection.features() : new ArrayList<>();
    }

    @Implementation
    protected void nativeSetFeature(Feature feature) {
        features = new ArrayList<>(Collections.singletonList(feature));
    }

    @Implementation
    protected void nativeSetGeometry(Geometry geometry) {
        features = new ArrayList<>(Collections.singletonList(Feature.fromGeometry(geometry)));
    }

    @Implementation
    protected Feature[] querySourceFeatures(Object[] filter) {
        List<Feature> matching = new ArrayList<>();
        for (Feature feature : features) {
            if (FeatureFilter.matches(filter, feature)) {
                matching.add(feature);
            }
        }
        return matching.toArray(new Feature[0]);
    }
}
