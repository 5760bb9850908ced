/*
 * Part of the stand-in server (see StubServer): containers (events), membership and the current event.
 * Tables: "containers" {id, name, type public|private|password, ref_code (private), password (password
 * type), owner_id, extensions (the tiles), deactivated}; "memberships" {user_id, container_id};
 * "code_grants" {user_id, container_id}: a private or password container that the user gave the right
 * code for; "tile_items" {container_id, tile, id, title, subtitle, summary}: the items of a tile's list.
 * - A container as the caller sees it: its type (public without one), its extensions (none: []),
 *   has_joined, owner (the owner's thing), user_count, its password never, its ref_code to the owner
 *   only. A deactivated container is gone for everyone (404).
 * - Joining makes the container the caller's current one (users.current_container_id); a private or
 *   password container takes a code first (POST refcode, else 403). Leaving the current one makes the
 *   first container still joined current, or none (0).
 * - Members come 20 a page (page 1 first), searched in name and headline; mutual connections are the
 *   container's members with whom the caller exchanged a yes (rows of "answers", in any container).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

final class ContainerRoutes implements AppArea.Routes {

    private static final int PAGE_SIZE = 20;

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container", request -> request.send(joined(request)));
        router.route("GET", "/1/container/joined", request -> request.send(joined(request)));
        router.route("GET", "/1/container/recommended", this::recommended);
        router.route("GET", "/1/container/search", this::search);
        router.route("GET", "/1/container/{cid}", request -> request.send(view(request, container(request))));
        router.route("DELETE", "/1/container/{cid}", this::deactivate);
        router.route("PUT", "/1/container/{cid}/join", this::join);
        router.route("DELETE", "/1/container/{cid}/join", this::leave);
        router.route("POST", "/1/container/{cid}/refcode", this::refcode);
        router.route("GET", "/1/container/{cid}/members", this::members);
        router.route("GET", "/1/container/{cid}/connections", this::connections);
        router.route("GET", "/1/container/{cid}/tile/{tile}", this::tileItems);
    }

    /** The container that the path names; 404 when there is none or it was deactivated. */
    private static JsonObject container(AppRequest request) {
        JsonObject container = request.store.find("containers", "id", request.path("cid"));
        if (container == null || !active(container)) {
            throw new AppRequest.Failure(404, "No such container");
        }
        return container;
    }

    private static boolean active(JsonObject container) {
        return !container.has("deactivated") || !container.get("deactivated").getAsBoolean();
    }

    /** The container as the caller (or, with the app token alone, anyone) sees it. */
    private static JsonObject view(AppRequest request, JsonObject container) {
        long me = request.user() == null ? 0 : request.user().get("id").getAsLong();
        JsonObject view = container.deepCopy();
        view.remove("password");
        view.remove("deactivated");
        if (!view.has("type")) {
            view.addProperty("type", "public");
        }
        if (!view.has("extensions")) {
            view.add("extensions", new JsonArray());
        }
        if (!container.has("owner_id") || container.get("owner_id").getAsLong() != me) {
            view.remove("ref_code");
        }
        JsonObject owner = container.has("owner_id") ? request.store.find("users", "id", container.get("owner_id").getAsString()) : null;
        if (owner != null) {
            view.add("owner", AppStore.thing(owner));
        }
        view.addProperty("has_joined", membership(request.store, me, container.get("id").getAsLong()) != null);
        view.addProperty("user_count", members(request.store, container.get("id").getAsLong()).size());
        return view;
    }

    private static JsonObject membership(AppStore store, long userId, long cid) {
        return SwipeRoutes.row(store, "memberships", cid, userId);
    }

    /** The container's members, in the order they joined. */
    private static List<JsonObject> members(AppStore store, long cid) {
        List<JsonObject> members = new ArrayList<>();
        for (JsonElement element : store.table("memberships")) {
            JsonObject row = element.getAsJsonObject();
            JsonObject user = row.get("container_id").getAsLong() == cid ? store.find("users", "id", row.get("user_id").getAsString()) : null;
            if (user != null) {
                members.add(user);
            }
        }
        return members;
    }

    private static JsonArray joined(AppRequest request) {
        long me = request.signedIn().get("id").getAsLong();
        JsonArray joined = new JsonArray();
        for (JsonElement element : request.store.table("containers")) {
            JsonObject container = element.getAsJsonObject();
            if (active(container) && membership(request.store, me, container.get("id").getAsLong()) != null) {
                joined.add(view(request, container));
            }
        }
        return joined;
    }

    private void recommended(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        JsonArray recommended = new JsonArray();
        for (JsonElement element : request.store.table("containers")) {
            JsonObject container = element.getAsJsonObject();
            if (active(container) && membership(request.store, me, container.get("id").getAsLong()) == null) {
                recommended.add(view(request, container));
            }
        }
        request.send(recommended);
    }

    private void search(AppRequest request) throws IOException {
        String term = String.valueOf(request.query("search")).trim().toLowerCase(Locale.ROOT);
        JsonArray found = new JsonArray();
        for (JsonElement element : request.store.table("containers")) {
            JsonObject container = element.getAsJsonObject();
            if (active(container) && container.get("name").getAsString().toLowerCase(Locale.ROOT).contains(term)) {
                found.add(view(request, container));
            }
        }
        request.send(found);
    }

    private void deactivate(AppRequest request) throws IOException {
        JsonObject container = container(request);
        if (!container.has("owner_id") || container.get("owner_id").getAsLong() != request.signedIn().get("id").getAsLong()) {
            throw new AppRequest.Failure(403, "Only the owner may deactivate the container");
        }
        container.addProperty("deactivated", true);
        JsonObject message = new JsonObject();
        message.addProperty("message", "Deactivated");
        request.send(message);
    }

    private void join(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject container = container(request);
        long cid = container.get("id").getAsLong();
        String type = container.has("type") ? container.get("type").getAsString() : "public";
        if (!type.equals("public") && SwipeRoutes.row(request.store, "code_grants", cid, me.get("id").getAsLong()) == null
                && membership(request.store, me.get("id").getAsLong(), cid) == null) {
            throw new AppRequest.Failure(403, "This container takes a code");
        }
        if (membership(request.store, me.get("id").getAsLong(), cid) == null) {
            request.store.table("memberships").add(pair(me.get("id").getAsLong(), cid));
        }
        me.addProperty("current_container_id", cid);
        request.send(view(request, container));
    }

    private void leave(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject container = container(request);
        long cid = container.get("id").getAsLong();
        JsonObject membership = membership(request.store, me.get("id").getAsLong(), cid);
        if (membership == null) {
            throw new AppRequest.Failure(404, "Not a member");
        }
        request.store.table("memberships").remove(membership);
        if (me.has("current_container_id") && me.get("current_container_id").getAsLong() == cid) {
            JsonArray joined = joined(request);
            me.addProperty("current_container_id", joined.size() > 0 ? joined.get(0).getAsJsonObject().get("id").getAsLong() : 0);
        }
        request.send(view(request, container));
    }

    /** A right code lets the caller join; the answer is the container. */
    private void refcode(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        JsonObject container = container(request);
        String type = container.has("type") ? container.get("type").getAsString() : "public";
        JsonElement expected = container.get("private".equals(type) ? "ref_code" : "password");
        if (!"private".equals(type) && !"password".equals(type)) {
            throw new AppRequest.Failure(400, "This container takes no code");
        }
        JsonObject body = Exchanges.json(request.exchange);
        if (expected == null || !body.has("ref_code") || !expected.getAsString().equals(body.get("ref_code").getAsString().trim())) {
            throw new AppRequest.Failure(404, "Wrong code");
        }
        if (SwipeRoutes.row(request.store, "code_grants", container.get("id").getAsLong(), me) == null) {
            request.store.table("code_grants").add(pair(me, container.get("id").getAsLong()));
        }
        request.send(view(request, container));
    }

    private static JsonObject pair(long userId, long cid) {
        JsonObject row = new JsonObject();
        row.addProperty("user_id", userId);
        row.addProperty("container_id", cid);
        return row;
    }

    private void members(AppRequest request) throws IOException {
        request.signedIn();
        List<JsonObject> found = new ArrayList<>();
        for (JsonObject user : members(request.store, container(request).get("id").getAsLong())) {
            if (matches(request, user, "name", "headline")) {
                found.add(AppStore.thing(user));
            }
        }
        request.send(page(request, found));
    }

    private void connections(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        JsonArray connections = new JsonArray();
        for (JsonObject user : members(request.store, container(request).get("id").getAsLong())) {
            long id = user.get("id").getAsLong();
            if (id != me && saidYes(request.store, me, id) && saidYes(request.store, id, me)) {
                connections.add(AppStore.thing(user));
            }
        }
        request.send(connections);
    }

    private static boolean saidYes(AppStore store, long userId, long thingId) {
        for (JsonElement element : store.table("answers")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").getAsLong() == userId && row.get("thing_id").getAsLong() == thingId
                    && "yes".equals(row.get("answer").getAsString())) {
                return true;
            }
        }
        return false;
    }

    private void tileItems(AppRequest request) throws IOException {
        request.signedIn();
        long cid = container(request).get("id").getAsLong();
        List<JsonObject> found = new ArrayList<>();
        for (JsonElement element : request.store.table("tile_items")) {
            JsonObject item = element.getAsJsonObject();
            if (item.get("container_id").getAsLong() == cid && item.get("tile").getAsString().equals(request.path("tile"))
                    && matches(request, item, "title", "subtitle", "summary")) {
                found.add(item);
            }
        }
        request.send(page(request, found));
    }

    /** Whether one of the fields contains the query's search text (any case); true without one. */
    private static boolean matches(AppRequest request, JsonObject row, String... fields) {
        String search = request.query("search");
        if (search == null || search.trim().isEmpty()) {
            return true;
        }
        for (String field : fields) {
            if (row.has(field) && row.get(field).getAsString().toLowerCase(Locale.ROOT).contains(search.trim().toLowerCase(Locale.ROOT))) {
                return true;
            }
        }
        return false;
    }

    /** The query's page (1 first, 20 rows each; 1 without one). */
    private static JsonArray page(AppRequest request, List<JsonObject> rows) {
        int page = request.query("page") == null ? 1 : Integer.parseInt(request.query("page"));
        JsonArray data = new JsonArray();
        for (int i = Math.max(0, (page - 1) * PAGE_SIZE); i < Math.min(rows.size(), page * PAGE_SIZE); i++) {
            data.add(rows.get(i));
        }
        return data;
    }
}
