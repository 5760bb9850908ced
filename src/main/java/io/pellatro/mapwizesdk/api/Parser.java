/*
 * Turns JSON text from the API or from the cache into the SDK's model objects. Each public parse
 * method wraps its string in a JSONObject or JSONArray and hands it to an overload or loop that
 * reads one object. Nested parts go through shared helpers: venues, places, placelists and layers
 * all reuse parseFullUniverses and parseTranslations, while string, number and array turn absent
 * or JSON null keys into null or an empty array. Required keys are read with getString, getDouble
 * or getJSONObject, so a missing one throws JSONException and ends the whole list being parsed.
 * The class holds no state, so its methods can be called in any order.
 */
package io.pellatro.mapwizesdk.api;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.mapbox.geojson.Geometry;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.geojson.gson.GeometryGeoJson;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.geometry.LatLngBounds;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Reads the API's JSON into the SDK's objects. The cache stores the same JSON, so it is read back
 * here too. Ids are "_id"; coordinates are {"latitude", "longitude"} objects, except route paths,
 * which are GeoJSON [longitude, latitude] pairs.
 */
class Parser {

    @NonNull
    static JSONObject parseJSONObject(String json) throws JSONException {
        // Malformed text throws JSONException instead of giving null.
        return new JSONObject(json);
    }

    @NonNull
    static Venue parseVenue(String json) throws JSONException {
        return parseVenue(new JSONObject(json));
    }

    @NonNull
    static Venue parseVenue(JSONObject json) throws JSONException {
        List<String> languages = new ArrayList<>();
        // supportedLanguages is optional: array() gives an empty array when it is missing, so
        // languages is then an empty list.
        JSONArray supportedLanguages = array(json, "supportedLanguages");
        for (int i = 0; i < supportedLanguages.length(); i++) {
            languages.add(supportedLanguages.getString(i));
        }
        // _id, name and alias are required; defaultLanguage falls back to "en"; defaultZoom is
        // null when the key is missing; marker and defaultCenter are null when absent; a missing
        // updated gives optLong 0, so the date is the epoch.
        return new Venue(json.getString("_id"), json.getString("name"), json.getString("alias"),
                json.optString("defaultLanguage", "en"), languages, string(json, "iconUrl"), string(json, "icon"),
                latLngFloor(json.optJSONObject("marker")), latLngFloor(json.optJSONObject("defaultCenter")),
                json.has("defaultZoom") ? json.getDouble("defaultZoom") : null, string(json, "geometry"),
                parseFullUniverses(array(json, "universes")), parseTranslations(array(json, "translations")),
                json.optBoolean("areQrcodesDeployed"), json.optBoolean("areIbeaconsDeployed"),
                new Date(json.optLong("updated")), json.optJSONObject("data"), json.optJSONObject("indoorLocationProviders"));
    }

    @NonNull
    static List<Venue> parseVenues(String json) throws JSONException {
        // The entries keep the order of the JSON array, and one bad entry throws for the whole
        // list.
        JSONArray array = new JSONArray(json);
        List<Venue> venues = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            venues.add(parseVenue(array.getJSONObject(i)));
        }
        return venues;
    }

    @NonNull
    static Universe parseUniverse(String json) throws JSONException {
        return parseUniverse(new JSONObject(json));
    }

    private static Universe parseUniverse(JSONObject json) throws JSONException {
        // Only _id and name are read; any other key of a universe is ignored.
        return new Universe(json.getString("_id"), json.getString("name"));
    }

    @NonNull
    static List<Universe> parseUniverses(String json) throws JSONException {
        return parseFullUniverses(new JSONArray(json));
    }

    @NonNull
    static List<Universe> parseFullUniverses(JSONArray array) throws JSONException {
        // Serves both top-level universe lists and the universes arrays nested in venues, places,
        // placelists and layers; an empty array gives an empty list.
        List<Universe> universes = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            universes.add(parseUniverse(array.getJSONObject(i)));
        }
        return universes;
    }

    @NonNull
    static Place parsePlace(String json) throws JSONException {
        return parsePlace(new JSONObject(json));
    }

    private static Place parsePlace(JSONObject json) throws JSONException {
        // An absent or null floor gives null, and this one value is given to both the marker and
        // the entrance, so any floor key in their own JSON is not read.
        Double floor = json.isNull("floor") ? null : json.getDouble("floor");
        JSONObject style = json.optJSONObject("style");
        // A missing style becomes an empty object, so the style reads below give null, and
        // markerDisplay its default true, instead of failing.
        if (style == null) {
            style = new JSONObject();
        }
        // marker is required, since getJSONObject throws without it, while entrance is optional;
        // iconUrl is used both as the place's icon and as the Style's icon name, the Style's title
        // is null, and visible and clickable default to true.
        return new Place(json.getString("_id"), json.getString("name"), string(json, "alias"), string(json, "venueId"), floor,
                new LatLngFloor(latLng(json.getJSONObject("marker")), floor), !json.isNull("entrance") ? new LatLngFloor(latLng(json.getJSONObject("entrance")), floor) : null,
                string(json, "geometry"), string(json, "iconUrl"), json.optBoolean("isVisible", true), json.optBoolean("isClickable", true),
                new Style(string(json, "iconUrl"), null, string(style, "fillColor"), number(style, "fillOpacity"), string(style, "strokeColor"),
                        number(style, "strokeOpacity"), number(style, "strokeWidth"), style.optBoolean("markerDisplay", true)),
                parseTranslations(array(json, "translations")), parseFullUniverses(array(json, "universes")), json.optJSONObject("data"));
    }

    @NonNull
    static List<Place> parsePlaces(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Place> places = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            places.add(parsePlace(array.getJSONObject(i)));
        }
        return places;
    }

    @NonNull
    static Placelist parsePlacelist(String json) throws JSONException {
        return parsePlacelist(new JSONObject(json));
    }

    private static Placelist parsePlacelist(JSONObject json) throws JSONException {
        List<String> placeIds = new ArrayList<>();
        // placeIds is optional and keeps the server's order; when it is absent the list is empty.
        JSONArray ids = array(json, "placeIds");
        for (int i = 0; i < ids.length(); i++) {
            placeIds.add(ids.getString(i));
        }
        return new Placelist(json.getString("_id"), json.getString("name"), string(json, "alias"), string(json, "venueId"),
                string(json, "iconUrl"), placeIds, parseTranslations(array(json, "translations")),
                parseFullUniverses(array(json, "universes")), json.optJSONObject("data"));
    }

    @NonNull
    static List<Placelist> parsePlacelists(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<Placelist> placelists = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            placelists.add(parsePlacelist(array.getJSONObject(i)));
        }
        return placelists;
    }

    /**
     * Main searches and search results: venues, placelists and places, told apart by "objectClass".
     */
    @NonNull
    static List<PellatroObject> parsePellatroObject(String json) throws JSONException {
        JSONArray array = new JSONArray(json);
        List<PellatroObject> objects = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject object = array.getJSONObject(i);
            // optString gives "" when objectClass is missing, so such an entry, like any class
            // other than exactly "venue" or "placeList", is read as a place and throws if it lacks
            // a place's required keys such as marker.
            String objectClass = object.optString("objectClass");
            if (objectClass.equals("venue")) {
                objects.add(parseVenue(object));
            } else if (objectClass.equals("placeList")) {
                objects.add(parsePlacelist(object));
            } else {
                objects.add(parsePlace(object));
            }
        }
        return objects;
    }

    @NonNull
    static List<PellatroObject> parseSearchResponse(String json) throws JSONException {
        // Search results come in the same mixed format, so this only delegates.
        return parsePellatroObject(json);
    }

    @NonNull
    static Layer parseLayer(String json) throws JSONException {
        return parseLayer(new JSONObject(json));
    }

    private static Layer parseLayer(JSONObject json) throws JSONException {
        String geometry = string(json, "geometry");
        // Bounds are built only for a Polygon, from its outer ring at index 0; any other geometry
        // type, or no geometry, leaves them null, and text that is not GeoJSON throws
        // JSONException from parseGeometry.
        LatLngBounds bounds = null;
        if (geometry != null && parseGeometry(geometry) instanceof Polygon) {
            LatLngBounds.Builder builder = new LatLngBounds.Builder();
            for (Point point : ((Polygon) parseGeometry(geometry)).coordinates().get(0)) {
                // GeoJSON points keep longitude first, so each one is read by name into LatLng's
                // latitude-first order; a ring of (0,0), (2,0), (2,1), (0,0) in longitude,
                // latitude gives bounds over latitudes 0 to 1 and longitudes 0 to 2.
                builder.include(new LatLng(point.latitude(), point.longitude()));
            }
            bounds = builder.build();
        }
        // floor is null when absent or null, tilesMaxZoom is null only when the key is missing,
        // order defaults to 0 through optInt, and features is kept as text.
        return new Layer(json.getString("_id"), json.getString("name"), json.isNull("floor") ? null : json.getDouble("floor"),
                json.getString("type"), string(json, "tilesUrlTemplate"), string(json, "alias"), string(json, "venueId"),
                json.has("tilesMaxZoom") ? json.getInt("tilesMaxZoom") : null, parseFullUniverses(array(json, "universes")),
                string(json, "features"), string(json, "styleSheetId"), json.optInt("order"), geometry, bounds);
    }

    @NonNull
    static List<Layer> parseLayers(String json) throws JSONException {
        return parseLayers(new JSONArray(json));
    }

    @NonNull
    static List<Layer> parseLayers(JSONArray array) throws JSONException {
        // Takes an array that is already parsed; the String overload above wraps its text and
        // comes here.
        List<Layer> layers = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            layers.add(parseLayer(array.getJSONObject(i)));
        }
        return layers;
    }

    @NonNull
    static List<StyleSheet> parseStyleSheets(JSONArray array) throws JSONException {
        List<StyleSheet> styleSheets = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            // Only each entry's required _id is read.
            styleSheets.add(new StyleSheet(array.getJSONObject(i).getString("_id")));
        }
        return styleSheets;
    }

    /**
     * A GeoJSON geometry; JSONException when the text is not one.
     */
    @NonNull
    static Geometry parseGeometry(String json) throws JSONException {
        // GeometryGeoJson signals bad input with unchecked exceptions; turning them into
        // JSONException lets callers handle every parse failure as one checked type, as
        // Place.getGeometry does.
        try {
            return GeometryGeoJson.fromJson(json);
        } catch (RuntimeException e) {
            throw new JSONException("Not a GeoJSON geometry: " + json);
        }
    }

    /**
     * A venue's routing graph: "vertices" [{_id, latitude, longitude, floor, connectorType?}] and
     * directed "edges" [{from, to, weight, isAccessible}], from and to naming vertex ids.
     */
    @NonNull
    static Graph parseGraph(String json) throws JSONException {
        JSONObject graph = new JSONObject(json);
        // Vertices are indexed by id first, so that edges, which name their ends by id, link to
        // the very same vertex objects; a later vertex with a duplicate id replaces the earlier
        // one in the map.
        Map<String, GraphVertex> verticesById = new HashMap<>();
        JSONArray vertices = graph.getJSONArray("vertices");
        for (int i = 0; i < vertices.length(); i++) {
            JSONObject vertex = vertices.getJSONObject(i);
            String id = vertex.getString("_id");
            // The connector type, null when absent, is the token that Route later reads back with
            // getToken; latitude and longitude come from the vertex object itself, and floor is
            // required.
            verticesById.put(id, new GraphVertex(id, new TokenHolder(false, string(vertex, "connectorType"), id),
                    latLng(vertex), vertex.getDouble("floor"), false));
        }
        List<GraphEdge> edges = new ArrayList<>();
        JSONArray edgesJson = graph.getJSONArray("edges");
        for (int i = 0; i < edgesJson.length(); i++) {
            JSONObject edge = edgesJson.getJSONObject(i);
            // from and to are looked up in the map, so an id that no vertex has gives null for
            // that end; isAccessible defaults to true.
            edges.add(new GraphEdge(verticesById.get(edge.getString("from")), verticesById.get(edge.getString("to")),
                    edge.getDouble("weight"), edge.optBoolean("isAccessible", true)));
        }
        // Vertex order follows HashMap iteration, not the order of the JSON.
        return new Graph(new ArrayList<>(verticesById.values()), edges);
    }

    /**
     * A direction as the server computes it: "routes" [{floor, fromFloor, toFloor, isStart, isEnd,
     * distance, cost, path, connectorTypeFrom, connectorTypeTo}], with the total distance and cost.
     */
    @NonNull
    static Direction parseDirection(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        Direction direction = new Direction();
        direction.distance = object.getDouble("distance");
        direction.cost = object.getDouble("cost");
        direction.routes = new ArrayList<>();
        JSONArray routes = object.getJSONArray("routes");
        for (int i = 0; i < routes.length(); i++) {
            JSONObject routeJson = routes.getJSONObject(i);
            Route route = new Route();
            // floor, fromFloor and toFloor may each be null; isStart, isEnd, distance, cost and
            // path are required.
            route.floor = number(routeJson, "floor");
            route.previousFloor = number(routeJson, "fromFloor");
            route.nextFloor = number(routeJson, "toFloor");
            route.first = routeJson.getBoolean("isStart");
            route.last = routeJson.getBoolean("isEnd");
            route.distance = routeJson.getDouble("distance");
            route.cost = routeJson.getDouble("cost");
            // Only the connector type is kept for each end of the route; no vertex id is read
            // here, so the id passed is null.
            route.startVertex = new TokenHolder(false, string(routeJson, "connectorTypeFrom"), null);
            route.endVertex = new TokenHolder(false, string(routeJson, "connectorTypeTo"), null);
            route.path = new ArrayList<>();
            JSONArray path = routeJson.getJSONArray("path");
            for (int j = 0; j < path.length(); j++) {
                // Each path entry is [longitude, latitude], so index 1 becomes the latitude: [4.0,
                // 50.0] gives LatLng(50.0, 4.0).
                route.path.add(new LatLng(path.getJSONArray(j).getDouble(1), path.getJSONArray(j).getDouble(0)));
            }
            direction.routes.add(route);
        }
        return direction;
    }

    /** The distances: "distances" [{cost}], one a destination, cost null where no way leads. */
    @NonNull
    static DistanceResponse parseDistanceResponse(String json) throws JSONException {
        JSONArray distances = new JSONObject(json).getJSONArray("distances");
        DistanceResponse response = new DistanceResponse();
        response.distances = new ArrayList<>();
        // Entries keep the request's order, so index i belongs to destination i; number() turns a
        // null or missing cost into null.
        for (int i = 0; i < distances.length(); i++) {
            response.distances.add(number(distances.getJSONObject(i), "cost"));
        }
        return response;
    }

    /** A resolved map URL: its "venue" and, when it names one, its "place". */
    @NonNull
    static ParsedUrlObject parseUrlObject(String json) throws JSONException {
        JSONObject object = new JSONObject(json);
        ParsedUrlObject parsed = new ParsedUrlObject();
        parsed.venue = parseVenue(object.getJSONObject("venue"));
        // place is null only when the key is absent.
        parsed.place = object.has("place") ? parsePlace(object.getJSONObject("place")) : null;
        return parsed;
    }

    @NonNull
    static UserInfo parseUser(String json) throws JSONException {
        // UserInfo reads the parsed object itself.
        return new UserInfo(new JSONObject(json));
    }

    @NonNull
    static Boolean parseHasChangedResponse(String json) throws JSONException {
        // hasChanged is required; when it is missing this throws JSONException.
        return new JSONObject(json).getBoolean("hasChanged");
    }

    private static List<Translation> parseTranslations(JSONArray array) throws JSONException {
        List<Translation> translations = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            JSONObject translation = array.getJSONObject(i);
            // title and language are required, subtitle is optional.
            translations.add(new Translation(translation.getString("title"), string(translation, "subtitle"), translation.getString("language")));
        }
        return translations;
    }

    @Nullable
    private static LatLngFloor latLngFloor(@Nullable JSONObject json) throws JSONException {
        // Unlike place markers, this keeps the object's own floor key, which is null when absent.
        return json == null ? null : new LatLngFloor(latLng(json), number(json, "floor"));
    }

    private static LatLng latLng(JSONObject json) throws JSONException {
        return new LatLng(json.getDouble("latitude"), json.getDouble("longitude"));
    }

    /** The value as text (an object or array as its JSON), or null when absent. */
    @Nullable
    private static String string(JSONObject json, String key) {
        // isNull is true both for a missing key and for JSON null, so both give null; other values
        // come back as text, for example the number 3 as "3".
        return json.isNull(key) ? null : json.optString(key);
    }

    @Nullable
    private static Double number(JSONObject json, String key) throws JSONException {
        // getDouble also accepts numeric strings, so "2" gives 2.0; a value that is not numeric
        // throws.
        return json.isNull(key) ? null : json.getDouble(key);
    }

    private static JSONArray array(JSONObject json, String key) {
        // A missing, null or non-array value gives an empty array, so callers can loop without
        // checks.
        JSONArray array = json.optJSONArray(key);
        return array == null ? new JSONArray() : array;
    }
}
