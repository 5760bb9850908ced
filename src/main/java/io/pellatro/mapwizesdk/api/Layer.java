/*
 * Holds one map layer's metadata. All fields are set by the package-private constructor, and only
 * the style sheet changes later, through setStyleSheet. The geometry is kept as JSON text and
 * parsed again on every getGeometry call; getPolygon builds on that result.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class Layer {

    private String id;
    private String name;
    private Double floor;
    private String type;
    private String tilesUrlTemplate;
    private String alias;
    private String venueId;
    private Integer tilesMaxZoom;
    private String geometryJson;
    private List<Universe> universes;
    private LatLngBounds bounds;
    private String features;
    /**
     * Null until setStyleSheet is called, since the constructor only receives styleSheetId.
     */
    private StyleSheet styleSheet;
    private String styleSheetId;
    private Integer order;

    Layer(String id, String name, Double floor, String type, String tilesUrlTemplate, String alias, String venueId, Integer tilesMaxZoom, List<Universe> universes, String features, String styleSheetId, Integer order, String geometryJson, LatLngBounds bounds) {
        this.id = id;
        this.name = name;
        this.floor = floor;
        this.type = type;
        this.tilesUrlTemplate = tilesUrlTemplate;
        this.alias = alias;
        this.venueId = venueId;
        this.tilesMaxZoom = tilesMaxZoom;
        this.universes = universes;
        this.features = features;
        this.styleSheetId = styleSheetId;
        this.order = order;
        this.geometryJson = geometryJson;
        this.bounds = bounds;
    }

    @Nullable
    String getAlias() {
        return alias;
    }

    @NonNull
    public LatLngBounds getBounds() {
        return this.bounds;
    }

    @NonNull
    public String getFeatures() {
        return features;
    }

    @Nullable
    public Double getFloor() {
        return floor;
    }

    /**
     * Parses geometryJson with Parser.parseGeometry and casts the result to Polygon, so the stored
     * geometry must be a polygon. A JSONException yields null instead of an error.
     */
    @Nullable
    public Polygon getGeometry() {
        try {
            return (Polygon) Parser.parseGeometry(geometryJson);
        } catch (JSONException e) {
            return null;
        }
    }

    @NonNull
    public String getId() {
        return id;
    }

    @NonNull
    public String getName() {
        return name;
    }

    @NonNull
    public Integer getOrder() {
        return this.order;
    }

    /**
     * Returns the outer ring only; inner rings are dropped and every point gets a null floor.
     * GeoJSON Points are longitude first, so Point(3.06, 50.63) becomes LatLngFloor(50.63, 3.06,
     * null). GeoJSON closes a ring by repeating its first position, so that point appears twice. A
     * parse failure gives an empty list, never null.
     */
    public List<LatLngFloor> getPolygon() {
        Polygon geom = getGeometry();
        List<LatLngFloor> polygon = new ArrayList<>();
        if (geom == null) {
            return polygon;
        }
        List<Point> points = geom.coordinates().get(0);
        for (Point point: points) {
            polygon.add(new LatLngFloor(point.latitude(), point.longitude(), null));
        }
        return polygon;
    }

    @Nullable
    public StyleSheet getStyleSheet() {
        return styleSheet;
    }

    @Nullable
    public String getStyleSheetId() {
        return this.styleSheetId;
    }

    @Nullable
    public Integer getTilesMaxZoom() {
        return tilesMaxZoom;
    }

    @Nullable
    public String getTilesUrlTemplate() {
        return tilesUrlTemplate;
    }

    @NonNull
    public String getType() {
        return type;
    }

    @NonNull
    public List<Universe> getUniverses() {
        return universes;
    }

    @NonNull
    public String getVenueId() {
        return venueId;
    }

    public void setStyleSheet(@NonNull StyleSheet styleSheet) {
        this.styleSheet = styleSheet;
    }

    @NonNull
    @Override
    public String toString() {
        return "Layer{" +
                "id='" + id + '\'' +
                ", name='" + name + '\'' +
                ", floor=" + floor +
                ", type='" + type + '\'' +
                ", tilesUrlTemplate='" + tilesUrlTemplate + '\'' +
                ", venueId='" + venueId + '\'' +
                ", tilesMaxZoom=" + tilesMaxZoom +
                ", universes=" + getUniverses() +
                '}';
    }
}
