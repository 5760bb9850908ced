/*
 * Part of the stand-in server (see StubServer): the event program and the sessions on users' schedules.
 * Tables: "sessions" {session_id, container_id, name, description, session_track_id, session_track_name,
 * color, max_participants (none: no limit), date_start, date_end (epoch seconds), timezone,
 * session_location, external_location_id (a place of the floor plan), website_url, tags [{tag_key, tag}],
 * speaker_ids}; "session_attendees" {session_id, user_id, manual}; "session_recommendations" {session_id,
 * user_id}, which skipping deletes; "calendar_entries": other items of users' schedules (external and
 * team meetings, workshops), stored as the schedule shows them, on the schedule of each of their attendees.
 * - GET /1/container/{cid}/program: the container's sessions by start time, as the caller sees them.
 * - GET /1/session/{sessionId}: one session.
 * - PUT /1/session/{sessionId}/user/{userId} {manual}: the caller attends it; 409 when it is full.
 * - DELETE /1/session/{sessionId}/user/{userId}: the caller no longer attends it.
 * - POST /1/session/{sessionId}/skip: the caller's recommendation of the session goes.
 * scheduleItems gives "my schedule" (MeetingRoutes) the caller's sessions and calendar entries.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class ProgramRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}/program", this::program);
        router.route("GET", "/1/session/{sessionId}", request -> request.send(session(request.store, find(request), me(request))));
        router.route("PUT", "/1/session/{sessionId}/user/{userId}", this::attend);
        router.route("DELETE", "/1/session/{sessionId}/user/{userId}", this::leave);
        router.route("POST", "/1/session/{sessionId}/skip", this::skip);
    }

    private static long me(AppRequest request) {
        return request.signedIn().get("id").getAsLong();
    }

    /** The caller, who must be the user that the path names. */
    private static long self(AppRequest request) {
        if (me(request) != Long.parseLong(request.path("userId"))) {
            throw new AppRequest.Failure(403, "Only the user may do this");
        }
        return me(request);
    }

    private static JsonObject find(AppRequest request) {
        JsonObject session = request.store.find("sessions", "session_id", request.path("sessionId"));
        if (session == null) {
            throw new AppRequest.Failure(404, "No session " + request.path("sessionId"));
        }
        return session;
    }

    /** The user's row of the table for the session, or null. */
    private static JsonObject row(AppStore store, String table, JsonObject session, long user) {
        for (JsonElement element : store.table(table)) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("session_id").getAsString().equals(session.get("session_id").getAsString()) && row.get("user_id").getAsLong() == user) {
                return row;
            }
        }
        return null;
    }

    private static int attendees(AppStore store, JsonObject session) {
        int count = 0;
        for (JsonElement row : store.table("session_attendees")) {
            count += row.getAsJsonObject().get("session_id").getAsString().equals(session.get("session_id").getAsString()) ? 1 : 0;
        }
        return count;
    }

    /** The session as the user sees it: whether they attend it, whether it is recommended to them, its speakers. */
    private static JsonObject session(AppStore store, JsonObject row, long user) {
        JsonObject session = row.deepCopy();
        session.remove("speaker_ids");
        JsonArray speakers = new JsonArray();
        for (JsonElement id : row.getAsJsonArray("speaker_ids")) {
            speakers.add(AppStore.thing(store.find("users", "id", id.getAsString())));
        }
        session.add("speakers", speakers);
        session.addProperty("participants_current", attendees(store, row));
        session.addProperty("is_attending", row(store, "session_attendees", row, user) != null ? 1 : 0);
        session.addProperty("is_recommended", row(store, "session_recommendations", row, user) != null ? 1 : 0);
        session.addProperty("feedback", MeetingRoutes.sessionFeedback(store, row, user));
        return session;
    }

    private void program(AppRequest request) throws IOException {
        List<JsonObject> sessions = new ArrayList<>();
        for (JsonElement row : request.store.table("sessions")) {
            if (row.getAsJsonObject().get("container_id").getAsString().equals(request.path("cid"))) {
                sessions.add(session(request.store, row.getAsJsonObject(), me(request)));
            }
        }
        sessions.sort(Comparator.comparingLong(session -> session.get("date_start").getAsLong()));
        JsonArray data = new JsonArray();
        sessions.forEach(data::add);
        request.send(data);
    }

    private void attend(AppRequest request) throws IOException {
        long me = self(request);
        JsonObject session = find(request);
        if (row(request.store, "session_attendees", session, me) == null) {
            if (session.has("max_participants") && attendees(request.store, session) >= session.get("max_participants").getAsInt()) {
                throw new AppRequest.Failure(409, "The session is full");
            }
            JsonObject row = new JsonObject();
            row.add("session_id", session.get("session_id"));
            row.addProperty("user_id", me);
            row.add("manual", Exchanges.json(request.exchange).get("manual"));
            request.store.table("session_attendees").add(row);
        }
        done(request, "Session added");
    }

    private void leave(AppRequest request) throws IOException {
        if (!request.store.table("session_attendees").remove(row(request.store, "session_attendees", find(request), self(request)))) {
            throw new AppRequest.Failure(404, "Not on the schedule");
        }
        done(request, "Session removed");
    }

    private void skip(AppRequest request) throws IOException {
        if (!request.store.table("session_recommendations").remove(row(request.store, "session_recommendations", find(request), me(request)))) {
            throw new AppRequest.Failure(404, "Not recommended");
        }
        done(request, "Recommendation skipped");
    }

    private static void done(AppRequest request, String message) throws IOException {
        JsonObject answer = new JsonObject();
        answer.addProperty("message", message);
        request.send(answer);
    }

    /**
     * The user's schedule items of the container besides their meetings: the sessions they attend, those
     * recommended to them (is_recommended 1, is_attending 0) and their calendar entries.
     */
    static List<JsonObject> scheduleItems(AppStore store, long user, String cid) {
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement element : store.table("sessions")) {
            JsonObject session = element.getAsJsonObject();
            boolean attending = row(store, "session_attendees", session, user) != null;
            boolean recommended = row(store, "session_recommendations", session, user) != null;
            if (session.get("container_id").getAsString().equals(cid) && (attending || recommended)) {
                JsonObject item = new JsonObject();
                item.addProperty("id", session.get("session_id").getAsString());
                item.add("title", session.get("name"));
                item.addProperty("type", "session");
                item.add("location", session.get("session_location"));
                for (String field : new String[]{"color", "date_start", "date_end", "timezone"}) {
                    item.add(field, session.get(field));
                }
                item.add("attendees", new JsonArray());
                item.addProperty("is_meeting", 0);
                item.addProperty("is_attending", attending ? 1 : 0);
                item.addProperty("is_recommended", attending ? 0 : 1);
                items.add(item);
            }
        }
        for (JsonElement element : store.table("calendar_entries")) {
            JsonObject entry = element.getAsJsonObject();
            for (JsonElement attendee : entry.getAsJsonArray("attendees")) {
                if (entry.get("container_id").getAsString().equals(cid) && attendee.getAsJsonObject().get("id").getAsString().equals(String.valueOf(user))) {
                    JsonObject item = entry.deepCopy();
                    item.addProperty("is_attending", 1);
                    items.add(item);
                }
            }
        }
        return items;
    }
}
