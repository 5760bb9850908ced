/*
 * Part of the stand-in server (see StubServer): the stored state of the app's backend.
 *
 * Layout of the app backend:
 * - AppArea is the StubServer area. It owns this store and a router; every domain of the backend is one
 *   class implementing AppArea.Routes (ConfigRoutes, FileRoutes, ...), listed in AppArea.ROUTES. A new
 *   domain adds its class and one line there, e.g. router.route("POST", "/1/login", this::login).
 * - Paths: /1/... is the versioned REST API (RetrofitApi.API_BASEURL), /config the app config,
 *   /translations/<locale>.json the texts, /files/<name> public files (downloads, pictures).
 * - Auth: AppArea authorises each request of a route (router.route) before its handler runs:
 *   X-Authorization must be a stored user token (else 401), or, with none, the Authorization header must
 *   be the application token (config general_settings.token, else 403); AppRequest.user() is the caller.
 *   Routes added with router.openRoute (/config, /files/) take requests with no auth headers.
 * - Answers: AppRequest.send(data) wraps data in {"data": ...}; throw AppRequest.Failure(status, message)
 *   for an error {"message": ...}. "{server}" in any answer becomes this server's URL.
 * - State: tables of JSON objects (users, containers, memberships, ...) loaded from seed-app.json, then
 *   from every seed-app-<domain>.json beside it (a domain's own seed adds rows to tables, or new tables).
 *   Users carry their credentials and "access_token"; routes read and write rows in place, and reset()
 *   reloads the seeds.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Stream;

final class AppStore {

    private JsonObject tables;

    void reset() throws IOException {
        tables = new JsonObject();
        List<Path> seeds = new ArrayList<>();
        seeds.add(StubServer.seedDir().resolve("seed-app.json"));
        try (Stream<Path> files = Files.list(StubServer.seedDir())) {
            files.filter(file -> file.getFileName().toString().startsWith("seed-app-")).sorted().forEach(seeds::add);
        }
        for (Path seed : seeds) {
            JsonObject content = JsonParser.parseString(Files.readString(seed)).getAsJsonObject();
            for (String name : content.keySet()) {
                JsonElement value = content.get(name);
                if (value.isJsonArray() && tables.has(name)) {
                    tables.getAsJsonArray(name).addAll(value.getAsJsonArray());
                } else {
                    tables.add(name, value);
                }
            }
        }
    }

    /** The rows of a table; an unknown table is created empty. */
    JsonArray table(String name) {
        if (!tables.has(name)) {
            tables.add(name, new JsonArray());
        }
        return tables.getAsJsonArray(name);
    }

    /** A stored object such as the app config. */
    JsonObject object(String name) {
        return tables.getAsJsonObject(name);
    }

    /** A user as other users see it: the stored row without its credentials. */
    static JsonObject thing(JsonObject user) {
        JsonObject thing = user.deepCopy();
        thing.remove("password");
        thing.remove("access_token");
        thing.remove("ref_id");
        return thing;
    }

    /** The first row of the table whose field has the value, or null. */
    JsonObject find(String table, String field, String value) {
        for (JsonElement row : table(table)) {
            JsonElement cell = row.getAsJsonObject().get(field);
            if (cell != null && !cell.isJsonNull() && cell.getAsString().equals(value)) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }
}
