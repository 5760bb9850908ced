package io.pellatro.mapwizesdk.api;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.util.Base64;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * This class contains the data representing a Venue: its identity, languages, icon, geometry,
 * universes and translations.
 */
public class Venue implements PellatroObject {

    private String id;
    private String name;
    private String alias;
    private String defaultLanguage;
    /**
     * Languages are packed into one string joined by ",,,,"; getSupportedLanguages splits on the
     * same separator, so a language code containing ",,,," would come back as several entries.
     */
    private String supportedLanguages;
    private String iconUrl;
    private String iconBase64;
    private Bitmap icon;
    /**
     * Packed as "lat,,,,lng,,,,floor"; see the constructor for the format and getMarkerCoordinate
     * for parsing.
     */
    private String markerCoordinateString;
    private LatLng defaultCenter;
    private Double defaultZoom;
    private String geometryAsString;
    /**
     * Parsed lazily from geometryAsString by getGeometry and kept once parsing succeeds.
     */
    private Geometry geometry = null;
    private List<Translation> translations;
    private List<Universe> universes;
    private Boolean areQrcodesDeployed;
    private Boolean areIbeaconsDeployed;
    private Date updated;
    private JSONObject data;
    private JSONObject indoorLocationProviders;

    Venue(String id,
          String name,
          String alias,
          String defaultLanguage,
          List<String> supportedLanguages,
          String iconUrl,
          String iconBase64,
          LatLngFloor markerCoordinate,
          LatLng defaultCenter,
          Double defaultZoom,
          String geometryAsString,
          List<Universe> universes,
          List<Translation> translations,
          Boolean areQrcodesDeployed,
          Boolean areIbeaconsDeployed,
          Date updated,
          JSONObject data,
          JSONObject indoorLocationProviders
          ) {
        this.id = id;
        this.name = name;
        this.alias = alias;
        this.defaultLanguage = defaultLanguage;
        // Example: ["en", "fr"] becomes "en,,,,fr".
        this.supportedLanguages = TextUtils.join(",,,,", supportedLanguages);
        this.iconUrl = iconUrl;
        this.iconBase64 = iconBase64;
        if (iconBase64 != null) {
            String uri = "base64,";
            // Only the text after the "base64," marker is decoded, so a data URI such as
            // "data:image/png;base64,..." can be passed whole.
            int index = iconBase64.indexOf(uri);
            byte[] icon = Base64.decode(iconBase64.substring(index < 0 ? 0 : index + uri.length()), 0);
            // BitmapFactory returns null when the bytes are not a decodable image, which leaves
            // icon null.
            this.icon = BitmapFactory.decodeByteArray(icon, 0, icon.length);
        }
        if(markerCoordinate != null) {
            // A null floor is concatenated as the text "null", for example "48.8,,,,2.3,,,,null";
            // getMarkerCoordinate relies on that text.
            this.markerCoordinateString = markerCoordinate.getLatitude() + ",,,," + markerCoordinate.getLongitude() + ",,,," + markerCoordinate.getFloor();
        }
        this.defaultCenter = defaultCenter;
        this.defaultZoom = defaultZoom;
        this.geometryAsString = geometryAsString;
        this.translations = translations;
        this.universes = universes;
        this.areQrcodesDeployed = areQrcodesDeployed;
        this.areIbeaconsDeployed = areIbeaconsDeployed;
        this.updated = updated;
        this.data = data;
        this.indoorLocationProviders = indoorLocationProviders;
    }

    /**
     * Get a human understandable identifier for the venue.
     *
     * @return human understandable identifier
     */
    @Override
    @NonNull
    public String getAlias() {
        return alias;
    }

    /**
     * Get a boolean indicating if the venue contains ibeacon in its data.
     *
     * @return a {@link Boolean} indicating if the venue contains ibeacon in its data
     */
    @NonNull
    public Boolean getAreIbeaconsDeployed() {
        return areIbeaconsDeployed;
    }

    /**
     * Get a boolean indicating if the venue contains qrcode in its data.
     *
     * @return a {@link Boolean} indicating if the venue contains qrcode in its data
     */
    @NonNull
    public Boolean getAreQrcodesDeployed() {
        return areQrcodesDeployed;
    }

    /**
     * Get the bounds of the venue, the rectangle box containing the geometry.
     *
     * @return the bounds of the geojson geometry
     */
    @NonNull
    public LatLngBounds getBounds() {
        // A Point yields a box around that single position. Any other geometry type, or geometry
        // that fails to parse, yields null.
        Geometry geometry = getGeometry();
        if (geometry instanceof Point) {
            Point point = (Point) geometry;
            return new LatLngBounds.Builder()
                    .include(new LatLng(point.latitude(), point.longitude()))
                    .build();
        } else if (geometry instanceof Polygon) {
            Polygon polygon = (Polygon) geometry;
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            // Points of every ring are included, holes as well as the outer ring. Holes lie inside
            // the outer ring, so they do not enlarge the box.
            Iterator<List<Point>> iterator = polygon.coordinates().iterator();
            while (iterator.hasNext()) {
                for (Point ringPoint : iterator.next()) {
                    builder.include(new LatLng(ringPoint.latitude(), ringPoint.longitude()));
                }
            }
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Get the data associated to the venue.
     *
     * @return {@link JSONObject} json custom data
     */
    @Nullable
    @Override
    public JSONObject getData() {
        return data;
    }

    /**
     * Get the center of the venue default view.
     *
     * @return the center of the venue default view
     */
    @NonNull
    public LatLng getDefaultCenter() {
        return defaultCenter;
    }

    /**
     * Get the default language of the venue.
     *
     * @return the default language of the venue
     */
    @NonNull
    public String getDefaultLanguage() {
        return defaultLanguage;
    }

    /**
     * Get the default universe for this venue. The first universe in the universe list.
     *
     * @return {@link Universe} the default universe
     */
    @NonNull
    public Universe getDefaultUniverse() {
        // Requires a non-empty universe list; an empty one throws IndexOutOfBoundsException.
        return universes.get(0);
    }

    /**
     * Get the default zoom level to display the venue.
     *
     * @return zoom the default zoom to display the venue
     */
    @Nullable
    public Double getDefaultZoom() {
        return defaultZoom;
    }

    /**
     * Get the geometry of the venue, parsed once from its geojson string and then cached.
     *
     * @return {@link com.mapbox.geojson.Polygon} or {@link com.mapbox.geojson.Point}, or null if the geojson cannot be parsed
     */
    @Nullable
    public Geometry getGeometry() {
        // Only a successful parse is cached. After a JSONException the geometry stays null, so
        // each call parses again.
        if(geometry != null) {
            return geometry;
        }
        try {
            geometry = Parser.parseGeometry(geometryAsString);
            return geometry;
        } catch (JSONException e) {
            return null;
        }
    }

    public String getGeometryAsString() {
        return geometryAsString;
    }

    /**
     * Get the marker associated to the venue.
     *
     * @return the marker {@link Bitmap}
     */
    @NonNull
    public Bitmap getIcon() {
        return icon;
    }

    /**
     * Get the iconBase64 for the marker associated to the venue.
     *
     * @return iconBase64 the marker {@link String}
     */
    @NonNull
    public String getIconBase64() {
        return iconBase64;
    }

    /**
     * Get the iconUrl for the marker associated to the venue.
     *
     * @return iconUrl the marker {@link String}
     */
    @Override
    @NonNull
    public String getIconUrl() {
        return iconUrl;
    }

    /**
     * Get the id of the venue
     *
     * @return id
     */
    @Override
    @NonNull
    public String getId() {
        return id;
    }

    public JSONObject getIndoorLocationProviders() {
        return indoorLocationProviders;
    }

    /**
     * Get the coordinate of the venue marker.
     *
     * @return {@link LatLngFloor} coordinate
     */
    @Nullable
    public LatLngFloor getMarkerCoordinate() {
        if (markerCoordinateString == null) {
            return null;
        }
        String[] latLngFloorString = markerCoordinateString.split(",,,,");

        Double floor = null;
        // The floor slot holds the text "null" when the coordinate was built without a floor; see
        // the constructor.
        if (!latLngFloorString[2].equals("null")) {
            floor = Double.parseDouble(latLngFloorString[2]);
        }

        return new LatLngFloor(Double.parseDouble(latLngFloorString[0]), Double.parseDouble(latLngFloorString[1]), floor);
    }

    /**
     * Get the name of the venue
     *
     * @return name
     */
    @Override
    @NonNull
    public String getName() {
        return name;
    }

    /**
     * Get the polygon of the venue.
     *
     * @return list of {@link LatLngFloor} coordinate representing the outer ring of the venue polygon
     */
    public List<LatLngFloor> getPolygon() {
        // Only valid for polygon venues. A Point geometry makes this cast throw
        // ClassCastException. A null geometry gives an empty list.
        Polygon geometry = (Polygon) getGeometry();
        List<LatLngFloor> result = new ArrayList<>();
        if (geometry == null) {
            return result;
        }
        // Ring 0 is the outer ring; holes are not included in the result.
        for (Point point : geometry.coordinates().get(0)) {
            LatLngFloor latLngFloor = new LatLngFloor(point.latitude(), point.longitude(), null);
            result.add(latLngFloor);
        }
        return result;
    }

    /**
     * Get the supported languages of the venue.
     *
     * @return the supported languages of the venue
     */
    @NonNull
    public List<String> getSupportedLanguages() {
        // Reverses the ",,,," join done in the constructor. Arrays.asList returns a fixed-size
        // list, so callers cannot add or remove entries.
        String[] items = supportedLanguages.split(",,,,");
        return Arrays.asList(items);
    }

    /**
     * Get a specific translation matching a given language. If the language is not available, the first translation is returned.
     *
     * @param language, the language to filter translations
     * @return {@link Translation} of the venue that contains the information of the venue in it's language.
     */
    @Override
    @NonNull
    public Translation getTranslation(@NonNull String language) {
        // Falls back to the first translation when no language matches, so translations must be
        // non-empty or get(0) throws.
        for (Translation translation : this.translations) {
            if (translation.getLanguage().equals(language)) {
                return translation;
            }
        }
        return this.translations.get(0);
    }

    /**
     * Get the list of translations. A translation is an object that holds translatable attributes of the venue.
     *
     * @return the list of translations
     */
    @Override
    @NonNull
    public List<Translation> getTranslations() {
        return translations;
    }

    /**
     * Get the list of {@link Universe}s inside the venue.
     *
     * @return the list of {@link Universe}s inside the venue
     */
    @Override
    @NonNull
    public List<Universe> getUniverses() {
        return universes;
    }

    /**
     * Replacing the list also changes what getDefaultUniverse returns, since that reads index 0.
     */
    public void setUniverses(@NonNull List<Universe> universes) {
        this.universes = universes;
    }

    /**
     * Get the last update date of this venue.
     *
     * @return the last update date of this venue
     */
    @NonNull
    public Date getUpdated() {
        return updated;
    }

    /**
     * This method is not implemented for this class.
     *
     * @return null
     */
    @Override
    public String toJSONString() {
        return null;
    }

}
