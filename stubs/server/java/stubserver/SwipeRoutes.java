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
 * Only members of a container may see its deck or answer there (else 403); a manual answer (a
 * scanned badge) may be given on anyone. A thing carries can_swipe (a member other than the caller)
 * and did_answer_yes, and the sessions of the container that it speaks at (rows of "sessions" whose
 * speaker_ids hold it, with their count of "session_attendees"). Two users are connected while both said yes to each other in a container;
 * else GET connection/to_user/{userId} tells the caller's answer in their current container
 * (interested, skipped or none). POST connection/{userId}/delete takes back both yes answers, in
 * every container; DELETE container/{cid}/answer takes back the caller's answer if it is the one
 * given. GET container/{cid}/hosted_buyer answers the caller's row of "hosted_buyers"
 * {container_id, user_id, phase pre|open|closed}, 404 for one who is no hosted buyer there.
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
        router.route("DELETE", "/1/container/{cid}/answer", this::takeBack);
        router.route("GET", "/1/connection/to_user/{userId}", this::connection);
        router.route("POST", "/1/connection/{userId}/delete", this::disconnect);
        router.route("GET", "/1/container/{cid}/hosted_buyer", this::hostedBuyer);
    }

    private void thing(AppRequest request) throws IOException {
        JsonObject user = request.store.find("users", "id", request.path("userId"));
        if (user == null) {
            throw new AppRequest.Failure(404, "No such user");
        }
        long me = request.user() == null ? 0 : request.user().get("id").getAsLong();
        long cid = Long.parseLong(request.path("cid"));
        long id = user.get("id").getAsLong();
        JsonObject thing = AppStore.thing(user);
        thing.addProperty("can_swipe", id != me && member(request.store, cid, id));
        thing.addProperty("did_answer_yes", "yes".equals(answer(request.store, cid, id, me)) ? 1 : 0);
        JsonArray sessions = new JsonArray();
        for (JsonElement element : request.store.table("sessions")) {
            JsonObject session = element.getAsJsonObject();
            if (session.get("container_id").getAsLong() == cid && session.has("speaker_ids")
                    && session.getAsJsonArray("speaker_ids").contains(user.get("id"))) {
                JsonObject copy = session.deepCopy();
                copy.add("session_name", session.get("name"));
                int attendees = 0;
                for (JsonElement attendee : request.store.table("session_attendees")) {
                    attendees += attendee.getAsJsonObject().get("session_id").equals(session.get("session_id")) ? 1 : 0;
                }
                copy.addProperty("participants_current", attendees);
                sessions.add(copy);
            }
        }
        JsonObject speaking = new JsonObject();
        speaking.add("sessions", sessions);
        thing.add("sessions", speaking);
        request.send(thing);
    }

    private void deck(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long cid = Long.parseLong(request.path("cid"));
        request.send(deck(request.store, cid, me));
    }

    /** The people of the container whom the user has not answered there; 403 for one who is no member. */
    static JsonArray deck(AppStore store, long cid, long me) {
        if (!member(store, cid, me)) {
            throw new AppRequest.Failure(403, "You are no member of this event");
        }
        JsonArray deck = new JsonArray();
        for (JsonElement row : store.table("memberships")) {
            long id = row.getAsJsonObject().get("user_id").getAsLong();
            if (row.getAsJsonObject().get("container_id").getAsLong() != cid || id == me
                    || row(store, "answers", cid, me, id) != null) {
                continue;
            }
            JsonObject user = store.find("users", "id", String.valueOf(id));
            if (user == null) {
                continue;
            }
            JsonObject thing = AppStore.thing(user);
            thing.addProperty("can_swipe", true);
            thing.addProperty("did_answer_yes", "yes".equals(answer(store, cid, id, me)) ? 1 : 0);
            deck.add(thing);
        }
        return deck;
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
        if (!manual && !member(request.store, cid, me)) {
            throw new AppRequest.Failure(403, "You are no member of this event");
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

    private void takeBack(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long cid = Long.parseLong(request.path("cid"));
        JsonObject row = row(request.store, "answers", cid, me, Long.parseLong(request.query("user_id")));
        if (row == null || !row.get("answer").getAsString().equals(request.query("answer"))) {
            throw new AppRequest.Failure(404, "No such answer");
        }
        request.store.table("answers").remove(row);
        request.send(message("Answer taken back"));
    }

    private void connection(AppRequest request) throws IOException {
        JsonObject caller = request.signedIn();
        long me = caller.get("id").getAsLong();
        long id = Long.parseLong(request.path("userId"));
        String status = "none";
        if (connected(request.store, me, id)) {
            status = "connected";
        } else {
            long cid = caller.has("current_container_id") ? caller.get("current_container_id").getAsLong() : 0;
            String mine = answer(request.store, cid, me, id);
            status = mine == null ? status : "yes".equals(mine) ? "interested" : "skipped";
        }
        JsonObject result = new JsonObject();
        result.addProperty("status", status);
        request.send(result);
    }

    private void disconnect(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long id = Long.parseLong(request.path("userId"));
        if (!connected(request.store, me, id)) {
            throw new AppRequest.Failure(404, "You are not connected");
        }
        JsonArray answers = request.store.table("answers");
        for (int i = answers.size() - 1; i >= 0; i--) {
            JsonObject row = answers.get(i).getAsJsonObject();
            long user = row.get("user_id").getAsLong();
            long thing = row.get("thing_id").getAsLong();
            if ("yes".equals(row.get("answer").getAsString()) && ((user == me && thing == id) || (user == id && thing == me))) {
                answers.remove(i);
            }
        }
        request.send(message("Connection removed"));
    }

    private void hostedBuyer(AppRequest request) throws IOException {
        JsonObject row = row(request.store, "hosted_buyers", Long.parseLong(request.path("cid")), request.signedIn().get("id").getAsLong());
        if (row == null) {
            throw new AppRequest.Failure(404, "You are no hosted buyer at this event");
        }
        JsonObject result = new JsonObject();
        result.add("phase", row.get("phase"));
        request.send(result);
    }

    private static JsonObject message(String text) {
        JsonObject result = new JsonObject();
        result.addProperty("message", text);
        return result;
    }

    /** Whether both said yes to each other in a container. */
    static boolean connected(AppStore store, long userId, long thingId) {
        for (JsonElement element : store.table("answers")) {
            JsonObject row = element.getAsJsonObject();
            long cid = row.get("container_id").getAsLong();
            if (row.get("user_id").getAsLong() == userId && row.get("thing_id").getAsLong() == thingId
                    && "yes".equals(row.get("answer").getAsString()) && "yes".equals(answer(store, cid, thingId, userId))) {
                return true;
            }
        }
        return false;
    }

    static boolean member(AppStore store, long cid, long userId) {
        return row(store, "memberships", cid, userId) != null;
    }

    /** The row of the table that names the user in the container, or null. */
    static JsonObject row(AppStore store, String table, long cid, long userId) {
        for (JsonElement element : store.table(table)) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("container_id").getAsLong() == cid && row.get("user_id").getAsLong() == userId) {
                return row;
            }
        }
        return null;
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
    static String answer(AppStore store, long cid, long userId, long thingId) {
        JsonObject row = row(store, "answers", cid, userId, thingId);
        return row == null ? null : row.get("answer").getAsString();
    }
}
