/*
 * Part of the stand-in server (see StubServer): people and swiping. A thing is a user as others see
 * it (AppStore.thing); GET container/{cid}/thing/{userId} answers one. Answers are rows of "answers"
 * {container_id, user_id (who answered), thing_id (whom), answer "yes"|"no", manual}; answering the
 * same person again in a container replaces the answer. The deck of a container is its members (rows
 * of "memberships") whom the caller has not answered there, the caller aside, each with
 * did_answer_yes 1 when they said yes to the caller there. The caller's lists in a container:
 * interested (said yes, no yes back), interested_in_you (said yes to the caller, not answered by the
 * caller), skipped (said no), scanned and scanned_you (rows of "scans" {container_id, user_id (who
 * scanned), thing_id (whose badge)}).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class SwipeRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}/thing/{userId}", this::thing);
        router.route("GET", "/1/container/{cid}/matches", this::deck);
        router.route("POST", "/1/container/{cid}/answer", request -> answer(request, false));
        router.route("POST", "/1/container/{cid}/answer/manual", request -> answer(request, true));
        router.route("GET", "/1/container/{cid}/answers", this::lists);
    }

    private void thing(AppRequest request) throws IOException {
        JsonObject user = request.store.find("users", "id", request.path("userId"));
        if (user == null) {
            throw new AppRequest.Failure(404, "No such user");
        }
        request.send(AppStore.thing(user));
    }

    private void deck(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long cid = Long.parseLong(request.path("cid"));
        JsonArray deck = new JsonArray();
        for (JsonElement row : request.store.table("memberships")) {
            long id = row.getAsJsonObject().get("user_id").getAsLong();
            if (row.getAsJsonObject().get("container_id").getAsLong() != cid || id == me
                    || row(request.store, "answers", cid, me, id) != null) {
                continue;
            }
            JsonObject user = request.store.find("users", "id", String.valueOf(id));
            if (user == null) {
                continue;
            }
            JsonObject thing = AppStore.thing(user);
            thing.addProperty("did_answer_yes", "yes".equals(answer(request.store, cid, id, me)) ? 1 : 0);
            deck.add(thing);
        }
        request.send(deck);
    }

    private void answer(AppRequest request, boolean manual) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long cid = Long.parseLong(request.path("cid"));
        String answer = request.query("answer");
        if (!"yes".equals(answer) && !"no".equals(answer)) {
            throw new AppRequest.Failure(400, "The answer is yes or no");
        }
        JsonObject user = request.store.find("users", "id", String.valueOf(request.query("user_id")));
        if (user == null) {
            throw new AppRequest.Failure(404, "No such user");
        }
        long id = user.get("id").getAsLong();
        JsonObject row = row(request.store, "answers", cid, me, id);
        if (row == null) {
            row = new JsonObject();
            row.addProperty("container_id", cid);
            row.addProperty("user_id", me);
            row.addProperty("thing_id", id);
            request.store.table("answers").add(row);
        }
        row.addProperty("answer", answer);
        row.addProperty("manual", manual);

        JsonObject result = new JsonObject();
        result.addProperty("answer", answer);
        result.addProperty("user_id", id);
        result.addProperty("matched", "yes".equals(answer) && "yes".equals(answer(request.store, cid, id, me)));
        request.send(result);
    }

    private void lists(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long cid = Long.parseLong(request.path("cid"));
        String type = request.query("type");
        JsonArray list = new JsonArray();
        for (JsonElement element : request.store.table("users")) {
            JsonObject user = element.getAsJsonObject();
            long id = user.get("id").getAsLong();
            String mine = answer(request.store, cid, me, id);
            String theirs = answer(request.store, cid, id, me);
            boolean listed;
            switch (String.valueOf(type)) {
                case "interested":
                    listed = "yes".equals(mine) && !"yes".equals(theirs);
                    break;
                case "interested_in_you":
                    listed = "yes".equals(theirs) && mine == null;
                    break;
                case "skipped":
                    listed = "no".equals(mine);
                    break;
                case "scanned":
                    listed = row(request.store, "scans", cid, me, id) != null;
                    break;
                case "scanned_you":
                    listed = row(request.store, "scans", cid, id, me) != null;
                    break;
                default:
                    throw new AppRequest.Failure(400, "No such list: " + type);
            }
            if (listed && id != me) {
                list.add(AppStore.thing(user));
            }
        }
        request.send(list);
    }

    /** The row of the table in which user_id acted on thing_id in the container, or null. */
    private static JsonObject row(AppStore store, String table, long cid, long userId, long thingId) {
        for (JsonElement element : store.table(table)) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("container_id").getAsLong() == cid && row.get("user_id").getAsLong() == userId
                    && row.get("thing_id").getAsLong() == thingId) {
                return row;
            }
        }
        return null;
    }

    /** What the user answered on the thing in the container: "yes", "no" or null. */
    private static String answer(AppStore store, long cid, long userId, long thingId) {
        JsonObject row = row(store, "answers", cid, userId, thingId);
        return row == null ? null : row.get("answer").getAsString();
    }
}
