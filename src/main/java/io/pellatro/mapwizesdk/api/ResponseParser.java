/*
 * Parses server JSON strings into venue, venue-metadata and venue-content response objects. It
 * uses Parser for venues, universes, style sheets and layers, and its own helpers for icons and
 * per-universe floors. Every field is read with a getX accessor, so a missing or mistyped key
 * throws JSONException instead of yielding null. The featureCollection value is read with
 * getString and that text is handed to the GeoJSON FeatureCollection parser.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;

import com.mapbox.geojson.FeatureCollection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressWarnings({"unused", "Javadoc"})
class ResponseParser {

    @NonNull
    static VenuesResponse parseVenues(@NonNull String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);
        List<PellatroIcon> icons = parseIcons(jsonObject.getJSONObject("icons"));
        FeatureCollection featureCollection = FeatureCollection.fromJson(jsonObject.getString("featureCollection"));
        return  new VenuesResponse(icons, featureCollection);
    }

    @NonNull
    static VenueMetadataResponse parseVenueMetadata(@NonNull String jsonString) throws JSONException {
        // The keys "icons", "venue", "accessibleUniverses", "floorsByUniverse" and "styleSheets"
        // must all be present.
        JSONObject jsonObject = new JSONObject(jsonString);
        List<PellatroIcon> icons = parseIcons(jsonObject.getJSONObject("icons"));
        Venue venue = Parser.parseVenue(jsonObject.getJSONObject("venue"));
        List<Universe> accessibleUniverses = Parser.parseFullUniverses(jsonObject.getJSONArray("accessibleUniverses"));
        Map<String, List<Floor>> floorsByUniverses = parseFloorsByUniverse(jsonObject.getJSONObject("floorsByUniverse"));
        List<StyleSheet> styleSheets = Parser.parseStyleSheets(jsonObject.getJSONArray("styleSheets"));
        return new VenueMetadataResponse(venue, accessibleUniverses, floorsByUniverses, icons, styleSheets);
    }

    @NonNull
    static VenueContentResponse parseVenueContent(@NonNull String jsonString) throws JSONException {
        JSONObject jsonObject = new JSONObject(jsonString);

        List<Layer> layers = Parser.parseLayers(jsonObject.getJSONArray("layers"));

        FeatureCollection featureCollection = FeatureCollection.fromJson(jsonObject.getString("featureCollection"));

        String venueId = jsonObject.getString("venueId");
        String universeId = jsonObject.getString("universeId");
        // getDouble returns a primitive, so floor is never null here.
        Double floor = jsonObject.getDouble("floorNumber");
        return new VenueContentResponse(venueId, universeId, floor, layers, featureCollection);
    }

    @NonNull
    static Map<String, List<Floor>> parseFloorsByUniverse(@NonNull JSONObject jsonObject) throws JSONException {
        Map<String, List<Floor>> map = new HashMap<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String universeId = iterator.next();
            map.put(universeId, parseFloors(jsonObject.getJSONArray(universeId)));
        }
        return map;
    }

    @NonNull
    static List<PellatroIcon> parseIcons(@NonNull JSONObject jsonObject) throws JSONException {
        List<PellatroIcon> icons = new ArrayList<>();
        Iterator<String> iterator = jsonObject.keys();
        while (iterator.hasNext()) {
            String iconId = iterator.next();
            String icon_url = jsonObject.getString(iconId);
            icons.add(new PellatroIcon(iconId, icon_url));
        }
        return icons;
    }

    @NonNull
    static List<Floor> parseFloors(@NonNull JSONArray jsonArray) throws JSONException {
        List<Floor> floors = new ArrayList<>();
        for (int i = 0; i < jsonArray.length(); i++) {
            JSONObject floorJsonObject = jsonArray.getJSONObject(i);
            Double number = floorJsonObject.getDouble("number");
            String name = floorJsonObject.getString("name");
            Floor floor = new Floor(number, name);
            floors.add(floor);
        }
        return floors;
    }

}
