/*
 * Part of the stand-in server (see StubServer): the signed-in user's own profile. PATCH me stores the
 * profile fields sent and answers the user as GET me does. A picture (multipart part "picture") is kept
 * in "pictures" {name, type, data (base64)} and served openly under /pictures/{name}; the user's
 * picture_url names it. The words of "interested in" and "looking to meet" are rows of "reasons"
 * {user_id, list ("interests"|"looking_to_meet"), words}, a list replaced whole by each PUT. Deleting
 * the account deactivates the user: its token is dropped, so its later calls are refused (401), and
 * "deactivated" is set, which its logins refuse (LoginRoutes). A user's scan id in a container, which
 * the QR code shows, is the badge id (ref_id) that their badge carries, for a member of the container.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Base64;

final class ProfileRoutes implements AppArea.Routes {

    private static final String[] FIELDS = {"first_name", "last_name", "name", "headline", "job_title", "company_name", "location", "summary"};

    @Override
    public void register(AppArea router) {
        router.route("PATCH", "/1/me", this::patch);
        router.route("POST", "/1/me/picture", this::picture);
        router.openRoute("GET", "/pictures/{name}", this::file);
        router.route("GET", "/1/me/interests", request -> words(request, "interests"));
        router.route("PUT", "/1/me/interests", request -> store(request, "interests"));
        router.route("GET", "/1/me/looking_to_meet", request -> words(request, "looking_to_meet"));
        router.route("PUT", "/1/me/looking_to_meet", request -> store(request, "looking_to_meet"));
        router.route("POST", "/1/me/delete", this::delete);
        router.route("GET", "/1/container/{cid}/user/{userId}/scan_id", this::scanId);
    }

    private void patch(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject body = Exchanges.json(request.exchange);
        for (String field : FIELDS) {
            if (body.has(field)) {
                me.add(field, body.get(field));
            }
        }
        JsonObject answer = me.deepCopy();
        answer.remove("password");
        answer.remove("ref_id");
        request.send(answer);
    }

    private void picture(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        String contentType = request.exchange.getRequestHeaders().getFirst("Content-Type");
        int at = contentType == null ? -1 : contentType.indexOf("boundary=");
        if (at < 0) {
            throw new AppRequest.Failure(400, "A multipart body is needed");
        }
        // Latin-1 keeps one char per byte, so the part's bytes come back unchanged.
        String body = new String(request.exchange.getRequestBody().readAllBytes(), StandardCharsets.ISO_8859_1);
        String delimiter = "--" + contentType.substring(at + "boundary=".length()).replace("\"", "");
        for (String part : body.split(delimiter)) {
            int end = part.indexOf("\r\n\r\n");
            if (end < 0 || !part.substring(0, end).contains("name=\"picture\"")) {
                continue;
            }
            String type = "image/png";
            for (String header : part.substring(0, end).split("\r\n")) {
                if (header.toLowerCase().startsWith("content-type:")) {
                    type = header.substring("content-type:".length()).trim();
                }
            }
            byte[] bytes = part.substring(end + 4, part.length() - 2).getBytes(StandardCharsets.ISO_8859_1);
            JsonObject row = new JsonObject();
            row.addProperty("name", me.get("id").getAsString() + "-" + (request.store.table("pictures").size() + 1));
            row.addProperty("type", type);
            row.addProperty("data", Base64.getEncoder().encodeToString(bytes));
            request.store.table("pictures").add(row);
            me.addProperty("picture_url", "{server}/pictures/" + row.get("name").getAsString());
            JsonObject answer = new JsonObject();
            answer.add("picture_url", me.get("picture_url"));
            request.send(answer);
            return;
        }
        throw new AppRequest.Failure(400, "No picture sent");
    }

    private void file(AppRequest request) throws IOException {
        JsonObject row = request.store.find("pictures", "name", request.path("name"));
        if (row == null) {
            throw new AppRequest.Failure(404, "No picture " + request.path("name"));
        }
        Exchanges.send(request.exchange, 200, row.get("type").getAsString(), Base64.getDecoder().decode(row.get("data").getAsString()));
    }

    private void words(AppRequest request, String list) throws IOException {
        JsonArray words = new JsonArray();
        for (JsonElement word : reasons(request, list).getAsJsonArray("words")) {
            JsonObject row = new JsonObject();
            row.add("word", word);
            row.addProperty("type", list);
            words.add(row);
        }
        request.send(words);
    }

    private void store(AppRequest request, String list) throws IOException {
        JsonElement words = Exchanges.json(request.exchange).get("reasons");
        if (words == null || !words.isJsonArray()) {
            throw new AppRequest.Failure(400, "reasons must be a list");
        }
        reasons(request, list).add("words", words);
        message(request, "Saved");
    }

    /** The caller's row of the list, made empty if there is none. */
    private static JsonObject reasons(AppRequest request, String list) {
        long me = request.signedIn().get("id").getAsLong();
        for (JsonElement element : request.store.table("reasons")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").getAsLong() == me && row.get("list").getAsString().equals(list)) {
                return row;
            }
        }
        JsonObject row = new JsonObject();
        row.addProperty("user_id", me);
        row.addProperty("list", list);
        row.add("words", new JsonArray());
        request.store.table("reasons").add(row);
        return row;
    }

    private void delete(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        me.remove("access_token");
        me.addProperty("deactivated", true);
        message(request, "Your account is deleted");
    }

    private void scanId(AppRequest request) throws IOException {
        request.signedIn();
        JsonObject user = request.store.find("users", "id", request.path("userId"));
        boolean member = false;
        for (JsonElement row : request.store.table("memberships")) {
            member |= user != null && row.getAsJsonObject().get("container_id").getAsString().equals(request.path("cid"))
                    && row.getAsJsonObject().get("user_id").getAsLong() == user.get("id").getAsLong();
        }
        if (!member || !user.has("ref_id")) {
            throw new AppRequest.Failure(404, "No badge in this event");
        }
        request.send(new JsonPrimitive(user.get("ref_id").getAsString()));
    }

    private static void message(AppRequest request, String text) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", text);
        request.send(answer);
    }
}
