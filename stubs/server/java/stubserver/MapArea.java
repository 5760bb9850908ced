/*
 * Part of the stand-in server (see StubServer): the indoor-map API that the map SDK
 * (io.pellatro.mapwizesdk) calls, under /map/v1/. Venues, their places, placelists, layers and
 * routing graphs come from seed-map.json; lists are filtered, search matches texts, directions and
 * distances are shortest paths over the venue's graph, content comes in pages.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class MapArea implements StubServer.Area {

    static final String PREFIX = "/map/v1/";
    /** Places per page of the offline content. */
    private static final int PAGE_SIZE = 2;
    /** Walking speed in metres per second: an edge's weight is its walking time. */
    private static final double WALKING_SPEED = 1.3;

    private JsonObject seed;
    private final Map<String, JsonObject> byId = new HashMap<>();

    @Override
    public void reset() throws IOException {
        seed = JsonParser.parseString(Files.readString(StubServer.seedDir().resolve("seed-map.json"))).getAsJsonObject();
        byId.clear();
        for (String kind : new String[]{"universes", "venues", "places", "placeLists", "layers"}) {
            for (JsonElement element : seed.getAsJsonArray(kind)) {
                JsonObject object = element.getAsJsonObject();
                byId.put(object.get("_id").getAsString(), object);
                if (!kind.equals("universes") && !kind.equals("layers")) {
                    complete(object, kind.equals("venues") ? "venue" : kind.equals("places") ? "place" : "placeList");
                }
            }
        }
    }

    /** The fields the server derives: class, owner, visibility and the text that search matches. */
    private void complete(JsonObject object, String objectClass) {
        object.addProperty("objectClass", objectClass);
        JsonObject venue = object.has("venueId") ? byId.get(object.get("venueId").getAsString()) : object;
        object.add("owner", venue.get("owner"));
        for (String flag : new String[]{"isVisible", "isSearchable", "isClickable"}) {
            if (!object.has(flag)) {
                object.addProperty(flag, true);
            }
        }
        StringBuilder search = new StringBuilder(object.get("name").getAsString() + " " + object.get("alias").getAsString());
        for (JsonElement translation : object.getAsJsonArray("translations")) {
            search.append(' ').append(translation.getAsJsonObject().get("title").getAsString());
        }
        object.addProperty("search", search.toString().toLowerCase(Locale.ROOT));
    }

    @Override
    public void register(HttpServer http) {
        http.createContext(PREFIX, exchange -> {
            try {
                handle(exchange);
            } catch (RuntimeException e) {
                Exchanges.error(exchange, 400, "Bad request: " + e);
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = Exchanges.query(exchange);
        if (!contains(seed.getAsJsonArray("apiKeys"), query.get("api_key"))) {
            Exchanges.error(exchange, 401, "Invalid api key");
            return;
        }
        String[] path = exchange.getRequestURI().getPath().substring(PREFIX.length()).split("/");
        boolean post = exchange.getRequestMethod().equals("POST");
        JsonElement answer;
        if (post && path[0].equals("search")) {
            answer = search(Exchanges.json(exchange));
        } else if (post && path[0].equals("parse-url")) {
            answer = parseUrl(Exchanges.json(exchange).get("url").getAsString());
        } else if (post && (path[0].equals("directions") || path[0].equals("distances"))) {
            answer = route(Exchanges.json(exchange), path[0].equals("distances"));
        } else if (path[0].equals("content") && path.length == 3) {
            answer = content(path[2], query.get("universeId"));
        } else if (path[0].equals("content") && path.length == 4) {
            answer = contentPlaces(exchange, path[2], query);
        } else if (path[0].equals("sdk") && path.length == 2) {
            answer = sdkVenues(query);
        } else if (path[0].equals("sdk") && path.length == 3) {
            answer = metadata(venue(path[2]));
        } else if (path[0].equals("sdk") && path.length == 4) {
            answer = floorContent(venue(path[2]), query.get("universeId"), Double.parseDouble(query.get("floor")));
        } else if (path[0].equals("venues") && path.length == 3) {
            answer = venueDetail(venue(path[1]), path[2], query);
        } else if (path[0].equals("placeLists") && path.length == 3) {
            answer = placesOf(find("placeLists", path[1]));
        } else if (path.length == 2) {
            answer = find(path[0], path[1]);
        } else {
            answer = filter(path[0], query);
        }
        if (answer == null) {
            Exchanges.error(exchange, 404, "Object not found");
        } else {
            Exchanges.send(exchange, 200, answer);
        }
    }

    private JsonObject venue(String id) {
        return find("venues", id);
    }

    /** The object of that kind (venues, places, ...) with that id, or null. */
    private JsonObject find(String kind, String id) {
        JsonObject object = byId.get(id);
        return object != null && seed.has(kind) && seed.getAsJsonArray(kind).contains(object) ? object : null;
    }

    private JsonObject graph(JsonObject venue) {
        JsonObject graph = seed.getAsJsonObject("graphs").getAsJsonObject(venue.get("_id").getAsString());
        return graph != null ? graph : JsonParser.parseString("{\"vertices\": [], \"edges\": []}").getAsJsonObject();
    }

    /** The objects of one kind that have every field the query names: alias, name, venueId, universeId. */
    private JsonArray filter(String kind, Map<String, String> query) {
        if (!seed.has(kind)) {
            return null;
        }
        if (kind.equals("universes") && query.containsKey("venueId")) {
            JsonObject venue = venue(query.get("venueId"));
            return venue == null ? new JsonArray() : venue.getAsJsonArray("universes");
        }
        JsonArray result = new JsonArray();
        for (JsonElement element : seed.getAsJsonArray(kind)) {
            JsonObject object = element.getAsJsonObject();
            boolean matches = true;
            for (String field : new String[]{"alias", "name", "venueId"}) {
                String venueField = kind.equals("venues") && field.equals("venueId") ? "_id" : field;
                matches &= !query.containsKey(field) || (object.has(venueField) && object.get(venueField).getAsString().equals(query.get(field)));
            }
            if (query.containsKey("universeId")) {
                matches &= inUniverse(object, query.get("universeId"));
            }
            if (matches) {
                result.add(object);
            }
        }
        return result;
    }

    /** Objects that name no universes belong to every universe of their venue. */
    private boolean inUniverse(JsonObject object, String universeId) {
        JsonObject venue = object.has("venueId") ? byId.get(object.get("venueId").getAsString()) : object;
        JsonArray universes = object.has("universes") ? object.getAsJsonArray("universes") : venue.getAsJsonArray("universes");
        for (JsonElement universe : universes) {
            if (universe.getAsJsonObject().get("_id").getAsString().equals(universeId)) {
                return true;
            }
        }
        return false;
    }

    private JsonElement venueDetail(JsonObject venue, String detail, Map<String, String> query) {
        if (venue == null) {
            return null;
        }
        switch (detail) {
            case "universes":
                return accessibleUniverses(venue);
            case "hasChanged":
                JsonObject answer = new JsonObject();
                answer.addProperty("hasChanged", venue.get("updated").getAsLong() > Long.parseLong(query.get("since")));
                return answer;
            case "mainFroms":
            case "mainSearches":
                return objects(venue.getAsJsonArray(detail));
            default:
                return null;
        }
    }

    private JsonArray objects(JsonArray ids) {
        JsonArray objects = new JsonArray();
        for (JsonElement id : ids) {
            objects.add(byId.get(id.getAsString()));
        }
        return objects;
    }

    private JsonArray accessibleUniverses(JsonObject venue) {
        return objects(venue.getAsJsonArray("accessibleUniverses"));
    }

    private JsonArray placesOf(JsonObject placeList) {
        return placeList == null ? null : objects(placeList.getAsJsonArray("placeIds"));
    }

    /** Objects whose search text holds the query, of the classes asked for, within the venue if one is named. */
    private JsonArray search(JsonObject params) {
        String text = params.has("query") && !params.get("query").isJsonNull() ? params.get("query").getAsString().toLowerCase(Locale.ROOT) : "";
        String venueId = params.has("venueId") && !params.get("venueId").isJsonNull() ? params.get("venueId").getAsString() : null;
        JsonArray classes = params.getAsJsonArray("objectClass");
        JsonArray result = new JsonArray();
        for (String kind : new String[]{"venues", "placeLists", "places"}) {
            for (JsonElement element : seed.getAsJsonArray(kind)) {
                JsonObject object = element.getAsJsonObject();
                String objectVenue = object.has("venueId") ? object.get("venueId").getAsString() : object.get("_id").getAsString();
                if (contains(classes, object.get("objectClass").getAsString().toLowerCase(Locale.ROOT))
                        && object.get("search").getAsString().contains(text) && (venueId == null || venueId.equals(objectVenue))) {
                    result.add(object);
                }
            }
        }
        return result;
    }

    /** A map link: .../v/{venue alias}, optionally followed by /p/{place alias}. */
    private JsonObject parseUrl(String url) {
        List<String> segments = Arrays.asList(URI.create(url).getPath().split("/"));
        int v = segments.indexOf("v");
        JsonObject answer = new JsonObject();
        for (JsonElement element : seed.getAsJsonArray("venues")) {
            if (v >= 0 && v + 1 < segments.size() && element.getAsJsonObject().get("alias").getAsString().equals(segments.get(v + 1))) {
                answer.add("venue", element);
            }
        }
        int p = segments.indexOf("p");
        for (JsonElement element : seed.getAsJsonArray("places")) {
            JsonObject place = element.getAsJsonObject();
            if (answer.has("venue") && p > v && p + 1 < segments.size() && place.get("alias").getAsString().equals(segments.get(p + 1))
                    && place.get("venueId").equals(answer.getAsJsonObject("venue").get("_id"))) {
                answer.add("place", place);
            }
        }
        return answer.has("venue") ? answer : null;
    }

    /** The bundle an offline download stores: the venue and what it holds for the universe, with its graph. */
    private JsonObject content(String venueId, String universeId) {
        JsonObject venue = venue(venueId);
        JsonObject universe = find("universes", universeId);
        if (venue == null || universe == null || !inUniverse(venue, universeId)) {
            return null;
        }
        Map<String, String> inVenue = new HashMap<>();
        inVenue.put("venueId", venueId);
        inVenue.put("universeId", universeId);
        JsonArray connectorPlaces = new JsonArray();
        for (JsonElement place : filter("places", inVenue)) {
            if (place.getAsJsonObject().has("isConnector")) {
                connectorPlaces.add(place);
            }
        }
        JsonObject bundle = new JsonObject();
        bundle.add("venue", venue);
        bundle.add("universe", universe);
        bundle.add("accessibleUniverses", accessibleUniverses(venue));
        bundle.add("layers", filter("layers", inVenue));
        bundle.add("connectorPlaces", connectorPlaces);
        bundle.add("placeLists", filter("placeLists", inVenue));
        bundle.add("mainFroms", objects(venue.getAsJsonArray("mainFroms")));
        bundle.add("mainSearches", objects(venue.getAsJsonArray("mainSearches")));
        bundle.add("stylesheets", venue.get("styleSheets"));
        bundle.add("directionsGraph", directedGraph(graph(venue)));
        bundle.add("authorizeOffline", venue.get("authorizeOffline"));
        return bundle;
    }

    /** One page of the venue's places in the universe; "next" is the link to the following page, null on the last. */
    private JsonObject contentPlaces(HttpExchange exchange, String venueId, Map<String, String> query) {
        if (venue(venueId) == null) {
            return null;
        }
        Map<String, String> inVenue = new HashMap<>();
        inVenue.put("venueId", venueId);
        inVenue.put("universeId", query.get("universeId"));
        JsonArray places = filter("places", inVenue);
        int page = Integer.parseInt(query.getOrDefault("page", "0"));
        JsonArray pagePlaces = new JsonArray();
        for (int i = page * PAGE_SIZE; i < Math.min(places.size(), (page + 1) * PAGE_SIZE); i++) {
            pagePlaces.add(places.get(i));
        }
        JsonObject answer = new JsonObject();
        answer.add("places", pagePlaces);
        String next = "http://" + exchange.getRequestHeaders().getFirst("Host") + PREFIX + "content/venues/" + venueId + "/places?api_key="
                + query.get("api_key") + "&universeId=" + query.get("universeId") + "&offline=" + query.get("offline") + "&page=" + (page + 1);
        answer.add("next", (page + 1) * PAGE_SIZE < places.size() ? new JsonPrimitive(next) : JsonNull.INSTANCE);
        return answer;
    }

    /** The venues as GeoJSON, a marker point and the outline for each, with the icons they name and where to centre on them. */
    private JsonObject sdkVenues(Map<String, String> query) {
        JsonArray features = new JsonArray();
        for (JsonElement element : filter("venues", query)) {
            JsonObject venue = element.getAsJsonObject();
            JsonObject properties = new JsonObject();
            properties.add("_id", venue.get("_id"));
            if (venue.has("iconUrl")) {
                properties.add("icon-url", venue.get("iconUrl"));
            }
            properties.add("title", venue.getAsJsonArray("translations").get(0).getAsJsonObject().get("title"));
            addTitles(properties, venue);
            properties.add("default-center", venue.get("defaultCenter"));
            properties.add("default-zoom", venue.get("defaultZoom"));
            features.add(feature(point(venue.getAsJsonObject("marker")), properties));
            features.add(feature(venue.getAsJsonObject("geometry"), properties));
        }
        JsonObject answer = new JsonObject();
        answer.add("icons", seed.get("icons"));
        answer.add("featureCollection", featureCollection(features));
        return answer;
    }

    private JsonObject metadata(JsonObject venue) {
        if (venue == null) {
            return null;
        }
        JsonObject floorsByUniverse = new JsonObject();
        for (JsonElement universe : accessibleUniverses(venue)) {
            floorsByUniverse.add(universe.getAsJsonObject().get("_id").getAsString(), venue.get("floors"));
        }
        JsonObject answer = new JsonObject();
        answer.add("icons", seed.get("icons"));
        answer.add("venue", venue);
        answer.add("accessibleUniverses", accessibleUniverses(venue));
        answer.add("floorsByUniverse", floorsByUniverse);
        answer.add("styleSheets", venue.get("styleSheets"));
        return answer;
    }

    /** The layers and the places of one floor, the places as features at their markers, with what a click on them reads. */
    private JsonObject floorContent(JsonObject venue, String universeId, double floor) {
        if (venue == null) {
            return null;
        }
        Map<String, String> inVenue = new HashMap<>();
        inVenue.put("venueId", venue.get("_id").getAsString());
        inVenue.put("universeId", universeId);
        JsonArray layers = new JsonArray();
        for (JsonElement layer : filter("layers", inVenue)) {
            if (layer.getAsJsonObject().get("floor").getAsDouble() == floor) {
                layers.add(layer);
            }
        }
        JsonArray features = new JsonArray();
        for (JsonElement element : filter("places", inVenue)) {
            JsonObject place = element.getAsJsonObject();
            if (place.get("floor").getAsDouble() == floor && place.get("isVisible").getAsBoolean()) {
                JsonObject properties = new JsonObject();
                for (String field : new String[]{"_id", "floor", "iconUrl", "isClickable"}) {
                    if (place.has(field)) {
                        properties.add(field.equals("iconUrl") ? "icon-url" : field.equals("isClickable") ? "is-clickable" : field, place.get(field));
                    }
                }
                addTitles(properties, place);
                properties.add("default-center", place.get("marker"));
                features.add(feature(point(place.getAsJsonObject("marker")), properties));
            }
        }
        JsonObject answer = new JsonObject();
        answer.add("layers", layers);
        answer.add("featureCollection", featureCollection(features));
        answer.add("venueId", venue.get("_id"));
        answer.addProperty("universeId", universeId);
        answer.addProperty("floorNumber", floor);
        return answer;
    }

    /** title_ and subtitle_ properties in each language the object is translated into. */
    private static void addTitles(JsonObject properties, JsonObject object) {
        for (JsonElement element : object.getAsJsonArray("translations")) {
            JsonObject translation = element.getAsJsonObject();
            String language = translation.get("language").getAsString();
            properties.add("title_" + language, translation.get("title"));
            if (translation.has("subtitle")) {
                properties.add("subtitle_" + language, translation.get("subtitle"));
            }
        }
    }

    private static JsonObject point(JsonObject latLng) {
        JsonArray coordinates = new JsonArray();
        coordinates.add(latLng.get("longitude"));
        coordinates.add(latLng.get("latitude"));
        JsonObject point = new JsonObject();
        point.addProperty("type", "Point");
        point.add("coordinates", coordinates);
        return point;
    }

    private static JsonObject feature(JsonObject geometry, JsonObject properties) {
        JsonObject feature = new JsonObject();
        feature.addProperty("type", "Feature");
        feature.add("geometry", geometry);
        feature.add("properties", properties);
        return feature;
    }

    private static JsonObject featureCollection(JsonArray features) {
        JsonObject collection = new JsonObject();
        collection.addProperty("type", "FeatureCollection");
        collection.add("features", features);
        return collection;
    }

    /** The seed's edges go both ways; each way becomes a directed edge weighted by its walking time. */
    private JsonObject directedGraph(JsonObject graph) {
        Map<String, JsonObject> vertices = vertices(graph);
        JsonArray edges = new JsonArray();
        for (JsonElement element : graph.getAsJsonArray("edges")) {
            JsonObject edge = element.getAsJsonObject();
            for (boolean reverse : new boolean[]{false, true}) {
                JsonObject directed = new JsonObject();
                directed.add("from", edge.get(reverse ? "to" : "from"));
                directed.add("to", edge.get(reverse ? "from" : "to"));
                directed.addProperty("weight", weight(edge, vertices));
                directed.addProperty("isAccessible", !edge.has("isAccessible") || edge.get("isAccessible").getAsBoolean());
                edges.add(directed);
            }
        }
        JsonObject directedGraph = new JsonObject();
        directedGraph.add("vertices", graph.get("vertices"));
        directedGraph.add("edges", edges);
        return directedGraph;
    }

    private static Map<String, JsonObject> vertices(JsonObject graph) {
        Map<String, JsonObject> vertices = new HashMap<>();
        for (JsonElement vertex : graph.getAsJsonArray("vertices")) {
            vertices.put(vertex.getAsJsonObject().get("_id").getAsString(), vertex.getAsJsonObject());
        }
        return vertices;
    }

    /** A connector's time is given by the seed; a corridor's is its length at walking speed. */
    private static double weight(JsonObject edge, Map<String, JsonObject> vertices) {
        return edge.has("seconds") ? edge.get("seconds").getAsDouble()
                : metres(vertices.get(edge.get("from").getAsString()), vertices.get(edge.get("to").getAsString())) / WALKING_SPEED;
    }

    private static double metres(JsonObject a, JsonObject b) {
        double lat1 = Math.toRadians(a.get("latitude").getAsDouble()), lat2 = Math.toRadians(b.get("latitude").getAsDouble());
        double dLat = lat2 - lat1, dLon = Math.toRadians(b.get("longitude").getAsDouble() - a.get("longitude").getAsDouble());
        double h = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(lat1) * Math.cos(lat2) * Math.sin(dLon / 2) * Math.sin(dLon / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /**
     * A direction from "from" to the nearest of "to", or (distances) the distance to each of "to".
     * Each point is a coordinate, a place (its entrance, else its marker) or a placelist (its
     * places), joined to the nearest vertex of the graph on its floor.
     */
    private JsonElement route(JsonObject request, boolean distances) {
        JsonObject from = resolve(request.getAsJsonObject("from")).get(0);
        JsonObject venue = from.has("venueId") ? venue(from.get("venueId").getAsString()) : venueAt(from);
        boolean accessible = request.has("options") && request.getAsJsonObject("options").get("isAccessible").getAsBoolean();
        JsonObject graph = graph(venue);
        Map<String, JsonObject> vertices = vertices(graph);
        Map<String, Double> cost = new HashMap<>();
        Map<String, String> previous = new HashMap<>();
        shortestPaths(graph, vertices, nearestVertex(from, vertices), accessible, cost, previous);

        JsonArray result = new JsonArray();
        JsonObject best = null;
        String bestVertex = null;
        for (JsonElement to : request.getAsJsonArray("to")) {
            Double toCost = null;
            for (JsonObject point : resolve(to.getAsJsonObject())) {
                Double pointCost = cost.get(nearestVertex(point, vertices));
                if (pointCost != null && (toCost == null || pointCost < toCost)) {
                    toCost = pointCost;
                }
                if (pointCost != null && (bestVertex == null || pointCost < cost.get(bestVertex))) {
                    best = point;
                    bestVertex = nearestVertex(point, vertices);
                }
            }
            JsonObject distance = new JsonObject();
            distance.addProperty("cost", toCost);
            result.add(distance);
        }
        if (distances) {
            JsonObject answer = new JsonObject();
            answer.add("distances", result);
            return answer;
        }
        return best == null ? null : direction(from, best, bestVertex, vertices, cost, previous);
    }

    private JsonObject direction(JsonObject from, JsonObject to, String last, Map<String, JsonObject> vertices,
                                 Map<String, Double> cost, Map<String, String> previous) {
        List<JsonObject> path = new ArrayList<>();
        path.add(to);
        for (String vertex = last; vertex != null; vertex = previous.get(vertex)) {
            path.add(0, vertices.get(vertex));
        }
        path.add(0, from);
        JsonArray routes = new JsonArray();
        JsonObject route = null;
        double total = 0;
        for (int i = 0; i < path.size(); i++) {
            JsonObject point = path.get(i);
            double floor = point.get("floor").getAsDouble();
            if (route == null || route.get("floor").getAsDouble() != floor) {
                JsonObject next = new JsonObject();
                next.addProperty("floor", floor);
                next.add("fromFloor", route == null ? JsonNull.INSTANCE : route.get("floor"));
                next.addProperty("isStart", route == null);
                next.addProperty("distance", 0.0);
                next.addProperty("cost", point.has("_id") ? cost.get(last) - cost.get(point.get("_id").getAsString()) : cost.get(last));
                next.add("connectorTypeFrom", point.get("connectorType"));
                next.add("path", new JsonArray());
                if (route != null) {
                    route.addProperty("toFloor", floor);
                    route.add("connectorTypeTo", point.get("connectorType"));
                }
                routes.add(next);
                route = next;
            } else {
                double metres = metres(path.get(i - 1), point);
                route.addProperty("distance", route.get("distance").getAsDouble() + metres);
                total += metres;
            }
            JsonArray coordinates = point(point).getAsJsonArray("coordinates");
            route.getAsJsonArray("path").add(coordinates);
        }
        for (JsonElement each : routes) {
            each.getAsJsonObject().addProperty("isEnd", each == route);
        }
        JsonObject direction = new JsonObject();
        direction.add("from", from);
        direction.add("to", to);
        direction.addProperty("distance", total);
        direction.addProperty("cost", cost.get(last));
        direction.add("routes", routes);
        return direction;
    }

    /** Dijkstra from the start vertex over the graph's edges, both ways. */
    private static void shortestPaths(JsonObject graph, Map<String, JsonObject> vertices, String start, boolean accessible,
                                      Map<String, Double> cost, Map<String, String> previous) {
        List<String> open = new ArrayList<>();
        if (start == null) {
            return;
        }
        cost.put(start, 0.0);
        open.add(start);
        while (!open.isEmpty()) {
            open.sort((a, b) -> Double.compare(cost.get(a), cost.get(b)));
            String vertex = open.remove(0);
            for (JsonElement element : graph.getAsJsonArray("edges")) {
                JsonObject edge = element.getAsJsonObject();
                if (accessible && edge.has("isAccessible") && !edge.get("isAccessible").getAsBoolean()) {
                    continue;
                }
                String end = edge.get("from").getAsString().equals(vertex) ? "to" : edge.get("to").getAsString().equals(vertex) ? "from" : null;
                if (end == null) {
                    continue;
                }
                String target = edge.get(end).getAsString();
                double through = cost.get(vertex) + weight(edge, vertices);
                if (!cost.containsKey(target) || through < cost.get(target)) {
                    cost.put(target, through);
                    previous.put(target, vertex);
                    open.add(target);
                }
            }
        }
    }

    /** The venue whose outline's bounding box holds the point. */
    private JsonObject venueAt(JsonObject point) {
        double latitude = point.get("latitude").getAsDouble(), longitude = point.get("longitude").getAsDouble();
        for (JsonElement element : seed.getAsJsonArray("venues")) {
            double minLat = 90, maxLat = -90, minLon = 180, maxLon = -180;
            for (JsonElement corner : element.getAsJsonObject().getAsJsonObject("geometry").getAsJsonArray("coordinates").get(0).getAsJsonArray()) {
                minLon = Math.min(minLon, corner.getAsJsonArray().get(0).getAsDouble());
                maxLon = Math.max(maxLon, corner.getAsJsonArray().get(0).getAsDouble());
                minLat = Math.min(minLat, corner.getAsJsonArray().get(1).getAsDouble());
                maxLat = Math.max(maxLat, corner.getAsJsonArray().get(1).getAsDouble());
            }
            if (latitude >= minLat && latitude <= maxLat && longitude >= minLon && longitude <= maxLon) {
                return element.getAsJsonObject();
            }
        }
        return null;
    }

    private static String nearestVertex(JsonObject point, Map<String, JsonObject> vertices) {
        String nearest = null;
        for (JsonObject vertex : vertices.values()) {
            if (vertex.get("floor").getAsDouble() == point.get("floor").getAsDouble()
                    && (nearest == null || metres(point, vertex) < metres(point, vertices.get(nearest)))) {
                nearest = vertex.get("_id").getAsString();
            }
        }
        return nearest;
    }

    /** A request's point as coordinates with floor and venue: itself, its place, or the places of its placelist. */
    private List<JsonObject> resolve(JsonObject point) {
        List<JsonObject> points = new ArrayList<>();
        if (point.has("placeListId")) {
            for (JsonElement place : placesOf(find("placeLists", point.get("placeListId").getAsString()))) {
                points.add(placePoint(place.getAsJsonObject()));
            }
        } else if (point.has("placeId")) {
            points.add(placePoint(find("places", point.get("placeId").getAsString())));
        } else {
            points.add(point);
        }
        return points;
    }

    private static JsonObject placePoint(JsonObject place) {
        JsonObject point = (place.has("entrance") ? place.getAsJsonObject("entrance") : place.getAsJsonObject("marker")).deepCopy();
        point.add("floor", place.get("floor"));
        point.add("venueId", place.get("venueId"));
        point.add("placeId", place.get("_id"));
        return point;
    }

    private static boolean contains(JsonArray array, String value) {
        for (JsonElement element : array) {
            if (element.getAsString().equals(value)) {
                return true;
            }
        }
        return false;
    }
}
