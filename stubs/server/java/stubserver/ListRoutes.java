/*
 * Part of the stand-in server (see StubServer): the lists of a container's attendees, exhibitors and
 * products, behind the URLs that its tiles hand out ({server}/1/container/{cid}/thing/detail?type_id=...).
 * Tables: "listings" {container_id, thing_id, promotion_level (premium|lite, or none)}: the things listed
 * in a container, each in the list of its type_key; "list_filters" {container_id, type_id, name, key,
 * facet}: the filters (a thing's field holds one value) and facets (it holds a list of values) of a list.
 * - GET /1/container/{cid}/thing/detail?type_id&page[&search]: the list by name, PAGE_SIZE a page (page 1
 *   first), each thing with promoted (0/1) and its promotion_level; search looks in name and headline.
 * - GET /1/container/{cid}/thing/promoted/detail?type_id&promotion_level&page: those promoted at that level.
 * - GET /1/container/{cid}/filters?type_id, /facets?type_id: the list's filters or facets with the values
 *   that its things hold and their counts.
 * - GET /1/container/{cid}/search?search&filters=key:v1|v2...&facets=key:v1|v2...&type_id&page: the things
 *   that match the search and, for each filter or facet given, one of its values.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

final class ListRoutes implements AppArea.Routes {

    static final int PAGE_SIZE = 10;

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}/thing/detail", request -> page(request, list(request, null)));
        router.route("GET", "/1/container/{cid}/thing/promoted/detail", request -> page(request, list(request, request.query("promotion_level"))));
        router.route("GET", "/1/container/{cid}/filters", request -> filters(request, false));
        router.route("GET", "/1/container/{cid}/facets", request -> filters(request, true));
        router.route("GET", "/1/container/{cid}/search", this::search);
    }

    /** The things of the list that the type_id names, by name, as the list shows them; only those promoted at the level if one is given. */
    private static List<JsonObject> list(AppRequest request, String promotionLevel) {
        request.signedIn();
        List<JsonObject> things = new ArrayList<>();
        for (JsonElement element : request.store.table("listings")) {
            JsonObject listing = element.getAsJsonObject();
            JsonObject user = request.store.find("users", "id", listing.get("thing_id").getAsString());
            String level = listing.has("promotion_level") ? listing.get("promotion_level").getAsString() : null;
            if (listing.get("container_id").getAsString().equals(request.path("cid")) && user != null
                    && user.get("type_key").getAsString().equals(request.query("type_id"))
                    && (promotionLevel == null || promotionLevel.equals(level)) && matches(user, request.query("search"))) {
                JsonObject thing = AppStore.thing(user);
                thing.addProperty("promoted", level != null ? 1 : 0);
                thing.addProperty("promotion_level", level);
                things.add(thing);
            }
        }
        things.sort(Comparator.comparing(thing -> thing.get("name").getAsString().toLowerCase(Locale.ROOT)));
        return things;
    }

    private static boolean matches(JsonObject user, String search) {
        String text = (values(user, "name") + " " + values(user, "headline")).toLowerCase(Locale.ROOT);
        return search == null || text.contains(search.trim().toLowerCase(Locale.ROOT));
    }

    private static void page(AppRequest request, List<JsonObject> things) throws IOException {
        int page = request.query("page") == null ? 1 : Integer.parseInt(request.query("page"));
        JsonArray data = new JsonArray();
        things.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(data::add);
        request.send(data);
    }

    /** The values that the thing holds in the field: one, a list, or none. */
    private static List<String> values(JsonObject thing, String field) {
        List<String> values = new ArrayList<>();
        JsonElement value = thing.get(field);
        if (value != null && value.isJsonArray()) {
            value.getAsJsonArray().forEach(item -> values.add(item.getAsString()));
        } else if (value != null && !value.isJsonNull()) {
            values.add(value.getAsString());
        }
        return values;
    }

    private static List<JsonObject> definitions(AppRequest request, boolean facets) {
        List<JsonObject> definitions = new ArrayList<>();
        for (JsonElement element : request.store.table("list_filters")) {
            JsonObject definition = element.getAsJsonObject();
            if (definition.get("container_id").getAsString().equals(request.path("cid"))
                    && definition.get("type_id").getAsString().equals(request.query("type_id")) && definition.get("facet").getAsBoolean() == facets) {
                definitions.add(definition);
            }
        }
        return definitions;
    }

    private void filters(AppRequest request, boolean facets) throws IOException {
        List<JsonObject> things = list(request, null);
        JsonArray data = new JsonArray();
        for (JsonObject definition : definitions(request, facets)) {
            String key = definition.get("key").getAsString();
            Map<String, Integer> counts = new TreeMap<>();
            for (JsonObject thing : things) {
                values(thing, key).forEach(value -> counts.merge(value, 1, Integer::sum));
            }
            JsonArray values = new JsonArray();
            counts.forEach((value, count) -> {
                JsonObject filterValue = new JsonObject();
                filterValue.addProperty("value", value);
                filterValue.addProperty("count", count);
                values.add(filterValue);
            });
            JsonObject filter = new JsonObject();
            filter.add("name", definition.get("name"));
            filter.addProperty(facets ? "facet" : "search_filter_key", key);
            filter.add("values", values);
            data.add(filter);
        }
        request.send(data);
    }

    private void search(AppRequest request) throws IOException {
        List<String> choices = new ArrayList<>();
        for (String pair : request.exchange.getRequestURI().getRawQuery().split("&")) {
            String choice = URLDecoder.decode(pair, StandardCharsets.UTF_8);
            if ((choice.startsWith("filters=") || choice.startsWith("facets=")) && choice.contains(":")) {
                choices.add(choice.substring(choice.indexOf('=') + 1));
            }
        }
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject thing : list(request, null)) {
            boolean chosen = true;
            for (String choice : choices) {
                List<String> wanted = Arrays.asList(choice.substring(choice.indexOf(':') + 1).split("\\|"));
                chosen &= values(thing, choice.substring(0, choice.indexOf(':'))).stream().anyMatch(wanted::contains);
            }
            if (chosen) {
                found.add(thing);
            }
        }
        page(request, found);
    }
}
