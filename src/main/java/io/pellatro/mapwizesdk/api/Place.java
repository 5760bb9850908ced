/*
 * Holds one place as Parser builds it and serves it to the map, to search and to directions. Plain
 * getters return the stored fields, the fill, stroke and marker getters read through the Style
 * object, and getGeometry parses the stored GeoJSON text on every call. As a direction point the
 * place is named by its id alone, and getTranslation picks its texts by language, with a fallback.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Geometry;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A place of a venue (a booth, a room, a shop) on one floor, with its marker, its optional entrance
 * and its outline.
 */
public class Place implements PellatroObject, DirectionPoint {

    private String id;
    private String name;
    private String alias;
    private String venueId;
    /**
     * When built by Parser, this is also the floor of both the marker and the entrance.
     */
    private Double floor;
    private LatLngFloor markerCoordinate;
    private LatLngFloor entranceCoordinate;
    /**
     * Kept as GeoJSON text and parsed only when getGeometry is called.
     */
    private String geometryAsString;
    private String iconUrl;
    private Boolean visible;
    private Boolean clickable;
    /**
     * Parser always passes a Style, built even when the server's JSON has no style.
     */
    private Style style;
    private List<Translation> translations;
    private List<Universe> universes;
    private JSONObject data;

    /**
     * Package-private: in this code instances come from Parser, which sets the floors of the
     * marker and the entrance from floor.
     */
    Place(String id, String name, String alias, String venueId, Double floor, LatLngFloor markerCoordinate,
          LatLngFloor entranceCoordinate, String geometryAsString, String iconUrl, Boolean visible, Boolean clickable,
          Style style, List<Translation> translations, List<Universe> universes, JSONObject data) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.venueId = venueId;
        this.floor = floor;
        this.markerCoordinate = markerCoordinate;
        this.entranceCoordinate = entranceCoordinate;
        this.geometryAsString = geometryAsString;
        this.iconUrl = iconUrl;
        this.visible = visible;
        this.clickable = clickable;
        this.style = style;
        this.translations = translations;
        this.universes = universes;
        this.data = data;
    }

    @NonNull
    @Override
    public String getId() {
        return id;
    }

    @NonNull
    @Override
    public String getName() {
        return name;
    }

    @Override
    public String getAlias() {
        return alias;
    }

    public String getVenueId() {
        return venueId;
    }

    @Nullable
    public Double getFloor() {
        return floor;
    }

    public LatLngFloor getMarkerCoordinate() {
        return markerCoordinate;
    }

    /**
     * Null when the place has no entrance of its own.
     */
    @Nullable
    public LatLngFloor getEntranceCoordinate() {
        return entranceCoordinate;
    }

    /**
     * The outline (a Polygon) or the point of the place; null if it cannot be parsed.
     */
    @Nullable
    public Geometry getGeometry() {
        try {
            // A new Geometry is parsed on each call, so a caller that needs it often can keep the
            // result; a parse failure gives null instead of an exception.
            return Parser.parseGeometry(geometryAsString);
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public String getIconUrl() {
        return iconUrl;
    }

    public Boolean getVisible() {
        return visible;
    }

    public Boolean getClickable() {
        return clickable;
    }

    public String getFillColor() {
        // The style getters read through style; a value missing from the server's style is null,
        // except markerDisplay, which Parser defaults to true.
        return style.getFillColor();
    }

    public Double getFillOpacity() {
        return style.getFillOpacity();
    }

    public String getStrokeColor() {
        return style.getStrokeColor();
    }

    public Double getStrokeOpacity() {
        return style.getStrokeOpacity();
    }

    public Double getStrokeWidth() {
        return style.getStrokeWidth();
    }

    public Boolean getMarkerDisplay() {
        return style.getMarkerDisplay();
    }

    /**
     * Falls back to the first translation when none is in the language.
     */
    @NonNull
    @Override
    public Translation getTranslation(@NonNull String language) {
        // Languages must match exactly with equals, so "fr" does not match "fr-FR".
        for (Translation translation : translations) {
            if (translation.getLanguage().equals(language)) {
                return translation;
            }
        }
        // With no match the first translation is used, so the list needs at least one entry, or
        // get(0) throws IndexOutOfBoundsException.
        return translations.get(0);
    }

    @NonNull
    @Override
    public List<Translation> getTranslations() {
        return translations;
    }

    @NonNull
    @Override
    public List<Universe> getUniverses() {
        return universes;
    }

    @Nullable
    @Override
    public JSONObject getData() {
        return data;
    }

    @NonNull
    @Override
    public DirectionPointWrapper toDirectionWrapper() {
        // Only the place id goes into the wrapper; no venue id is added, unlike Placelist.
        return new DirectionPointWrapper.Builder().placeId(id).build();
    }

    /**
     * Not implemented for this class.
     *
     * @return null
     */
    @Override
    public String toJSONString() {
        return null;
    }
}
