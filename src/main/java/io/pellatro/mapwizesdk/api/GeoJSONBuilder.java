/*
 * Builds GeoJSON FeatureCollections with org.json from venues and from routes given as coordinate
 * lists. venuesToGeoJson writes two features per venue: a Point marker from venueMarkerFeature and
 * the venue's stored geometry from venueGeometryFeature, both with the same properties. getRoute
 * and getRoutes turn each path into a LineString feature with empty properties; getRoute returns
 * the JSONObject and getRoutes returns its text. Every position is written longitude first, as
 * GeoJSON orders it. All methods are static and keep no state.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import com.mapbox.mapboxsdk.geometry.LatLng;

import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoJSONBuilder {

    /**
     * Features come in pairs, marker then geometry, in list order, so n venues give 2n features.
     * An empty list gives a collection with an empty features array. A JSONException from any
     * venue aborts the whole call.
     */
    @NonNull
    static String venuesToGeoJson(@NonNull List<Venue> venues) throws JSONException {
        JSONObject result = new JSONObject();
        result.accumulate("type", "FeatureCollection");
        JSONArray features = new JSONArray();
        for (Venue venue : venues) {
            features.put(venueMarkerFeature(venue));
            features.put(venueGeometryFeature(venue));
        }
        result.accumulate("features", features);

        return result.toString();
    }

    /**
     * Parses the venue's geometry string as a JSON object and uses it unchanged as the feature
     * geometry, so malformed text throws JSONException. "title" is the first translation's title,
     * so the translation list must not be empty. Each translation adds a title_<language> key. Two
     * translations with the same language turn that key into an array, because accumulate appends
     * to a key that already exists.
     */
    private static JSONObject venueGeometryFeature(Venue venue) throws JSONException {
        JSONObject feature = new JSONObject();
        feature.accumulate("type", "Feature");
        JSONObject geometry = new JSONObject(venue.getGeometryAsString());
        feature.accumulate("geometry", geometry);
        JSONObject properties = new JSONObject();
        properties.accumulate("icon-url", venue.getIconUrl());
        properties.accumulate("title", venue.getTranslations().get(0).getTitle());
        properties.accumulate("_id", venue.getId());
        for (Translation translation : venue.getTranslations()) {
            properties.accumulate("title_" + translation.getLanguage(), translation.getTitle());
        }
        feature.accumulate("properties", properties);

        return feature;
    }

    /**
     * Builds one LineString feature per Route from route.getPath(). Example: a path LatLng(50.0,
     * 3.0), LatLng(50.1, 3.2) becomes coordinates [[3.0,50.0],[3.2,50.1]]. An empty list yields a
     * collection with no features.
     */
    @NonNull
    public static JSONObject getRoute(@NonNull List<Route> routes) throws JSONException {
        JSONObject routesFeature = new JSONObject();
        routesFeature.accumulate("type", "FeatureCollection");
        JSONArray routesCoordinates = new JSONArray();

        for (Route route : routes) {
            JSONObject routeGeometry = new JSONObject();
            routeGeometry.accumulate("type", "LineString");

            JSONArray points = new JSONArray();
            for (LatLng latLng : route.getPath()) {
                JSONArray point = new JSONArray();
                point.put(latLng.getLongitude());
                point.put(latLng.getLatitude());

                points.put(point);
            }
            routeGeometry.accumulate("coordinates", points);

            JSONObject currentFloorRoute = new JSONObject();
            currentFloorRoute.accumulate("type", "Feature");
            currentFloorRoute.accumulate("geometry", routeGeometry);
            currentFloorRoute.accumulate("properties", new JSONObject());

            routesCoordinates.put(currentFloorRoute);
        }

        routesFeature.accumulate("features", routesCoordinates);
        return routesFeature;
    }

    /**
     * Gives the same shape as getRoute, but from bare coordinate lists through lineStringFeature,
     * and returns it as text.
     */
    @NonNull
    public static String getRoutes(@NonNull List<List<LatLng>> routes) throws JSONException {
        JSONObject result = new JSONObject();
        result.accumulate("type", "FeatureCollection");
        JSONArray features = new JSONArray();
        for (List<LatLng> route : routes) {
            features.put(lineStringFeature(route));
        }
        result.accumulate("features", features);

        return result.toString();
    }

    /**
     * Properties are built the same way as in venueGeometryFeature. Only the geometry differs: a
     * Point at the marker coordinate.
     */
    private static JSONObject venueMarkerFeature(Venue venue) throws JSONException {
        JSONObject venueJSON = new JSONObject();
        venueJSON.accumulate("type", "Feature");
        JSONObject markerGeometry = pointGeometry(venue.getMarkerCoordinate());
        venueJSON.accumulate("geometry", markerGeometry);
        JSONObject venueProperties = new JSONObject();
        venueProperties.accumulate("icon-url", venue.getIconUrl());
        venueProperties.accumulate("title", venue.getTranslations().get(0).getTitle());
        venueProperties.accumulate("_id", venue.getId());
        for (Translation translation : venue.getTranslations()) {
            venueProperties.accumulate("title_" + translation.getLanguage(), translation.getTitle());
        }
        venueJSON.accumulate("properties",venueProperties);
        return venueJSON;
    }


    /**
     * The point count is not checked, so an empty list gives an empty coordinates array.
     */
    private static JSONObject lineStringFeature(List<LatLng> coordinates) throws JSONException {
        JSONObject featureLineString = new JSONObject();
        featureLineString.accumulate("type", "LineString");
        JSONArray pathCoordinates = new JSONArray();
        for (LatLng latLng : coordinates) {
            JSONArray point = new JSONArray();
            point.put(latLng.getLongitude());
            point.put(latLng.getLatitude());
            pathCoordinates.put(point);
        }
        featureLineString.accumulate("coordinates", pathCoordinates);

        JSONObject result = new JSONObject();
        result.accumulate("type", "Feature");
        result.accumulate("geometry", featureLineString);
        result.accumulate("properties", new JSONObject());

        return result;
    }

    /**
     * For LatLng(50.63, 3.06) the coordinates are [3.06, 50.63].
     */
    private static JSONObject pointGeometry(LatLng coordinate) throws JSONException {
        JSONObject geometry = new JSONObject();
        geometry.accumulate("type", "Point");
        JSONArray coordinates = new JSONArray();
        coordinates.put(coordinate.getLongitude());
        coordinates.put(coordinate.getLatitude());
        geometry.accumulate("coordinates", coordinates);
        return geometry;
    }
}
