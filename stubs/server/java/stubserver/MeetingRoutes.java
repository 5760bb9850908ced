/*
 * Part of the stand-in server (see StubServer): meetings and "my schedule".
 * Tables: "meetings" {meeting_id, container_id, status pending|accepted|declined, requestor_id,
 * recipient_id, date_start, date_end (epoch seconds), timezone, location, message, need_reschedule,
 * seen (0/1)}.
 * - GET /1/container/{cid}/user/{userId}/schedule: the caller's own schedule in the container: their
 *   meetings that are not declined and, from ProgramRoutes, the sessions they attend or are recommended
 *   and their other calendar entries, as ScheduleItems by start time.
 * - GET /1/meeting/to_user/{userId}: every meeting between the caller and the user, latest first.
 * - PUT /1/meeting/{meetingId}/user/{userId} {status}: the caller answers a meeting they take part in:
 *   "declined" by either side, "accepted" only by the recipient of a pending request.
 * Requests take a slot and a location of the caller's current container: "meeting_slots" {slot_id,
 * container_id, date_start, date_end, timezone}, "meeting_locations" {location_id, container_id,
 * location_name}; a slot is free for a user with no meeting (but declined ones) overlapping it, a
 * location free in it when no such meeting takes it. "meeting_limits" {container_id, pending_limit}
 * caps the requests a user may have pending there (no row: no cap).
 * - GET /1/meeting/slots/to_user/{userId}?meeting_id=&timezone=: the days with slots free for both (the
 *   meeting being rescheduled aside), each with its slots and their free locations, in the timezone
 *   given, else the slot's own; a day's date_long is its first free slot's start.
 * - GET /1/meeting/availability/{userId}?meeting_id=: whether a meeting can be had (both users can meet,
 *   can_meet 1) and whether the caller's pending requests reached the cap (the meeting being moved aside).
 * - GET /1/container/{cid}/user/{userId}/pending_meetings: the requests the caller may still send.
 * - POST /1/meeting: a request, stored as pending; 400 when the cap is reached, 409 when the slot or
 *   location is no longer free. PATCH /1/meeting/{meetingId}: a participant moves it to another slot
 *   and location; it is pending again, as the caller's request.
 * - POST /1/meeting/{meetingId}/feedback and /1/session/{sessionId}/feedback {feedback}: the caller's
 *   rating (2 good, 1 bad, 0 didn't happen), kept in the meeting's "feedback" {user id: rating} and in
 *   "session_feedback" {session_id, user_id, feedback}.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Instant;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

final class MeetingRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}/user/{userId}/schedule", this::schedule);
        router.route("GET", "/1/meeting/to_user/{userId}", this::meetingsWithUser);
        router.route("PUT", "/1/meeting/{meetingId}/user/{userId}", this::answer);
        router.route("GET", "/1/meeting/slots/to_user/{userId}", this::slots);
        router.route("GET", "/1/meeting/availability/{userId}", this::availability);
        router.route("GET", "/1/container/{cid}/user/{userId}/pending_meetings", this::pendingLeft);
        router.route("POST", "/1/meeting", this::request);
        router.route("PATCH", "/1/meeting/{meetingId}", this::reschedule);
        router.route("POST", "/1/meeting/{meetingId}/feedback", this::rateMeeting);
        router.route("POST", "/1/session/{sessionId}/feedback", this::rateSession);
    }

    /** The caller, who must be the user that the path names. */
    private static long caller(AppRequest request) {
        if (request.user() == null || !request.user().get("id").getAsString().equals(request.path("userId"))) {
            throw new AppRequest.Failure(403, "Only the user may do this");
        }
        return request.user().get("id").getAsLong();
    }

    private void schedule(AppRequest request) throws IOException {
        long me = caller(request);
        String cid = request.path("cid");
        List<JsonObject> items = new ArrayList<>();
        for (JsonElement row : request.store.table("meetings")) {
            JsonObject meeting = row.getAsJsonObject();
            boolean mine = meeting.get("requestor_id").getAsLong() == me || meeting.get("recipient_id").getAsLong() == me;
            if (mine && meeting.get("container_id").getAsString().equals(cid) && !"declined".equals(meeting.get("status").getAsString())) {
                items.add(scheduleItem(request, meeting, me));
            }
        }
        for (JsonObject item : ProgramRoutes.scheduleItems(request.store, me, cid)) {
            JsonObject feedback = new JsonObject();
            JsonObject session = item.has("type") && "session".equals(item.get("type").getAsString()) ? request.store.find("sessions", "session_id", item.get("id").getAsString()) : null;
            if (session != null && sessionFeedback(request.store, session, me) >= 0) {
                feedback.addProperty(String.valueOf(me), sessionFeedback(request.store, session, me));
            }
            item.add("feedback", feedback);
            items.add(item);
        }
        items.sort(Comparator.comparingLong(item -> item.get("date_start").getAsLong()));
        JsonArray data = new JsonArray();
        items.forEach(data::add);
        request.send(data);
    }

    private static JsonObject scheduleItem(AppRequest request, JsonObject meeting, long me) {
        JsonObject item = new JsonObject();
        item.addProperty("id", meeting.get("meeting_id").getAsString());
        item.add("status", meeting.get("status"));
        item.addProperty("type", "meeting");
        for (String field : new String[]{"location", "date_start", "date_end", "timezone", "feedback"}) {
            item.add(field, meeting.get(field));
        }
        JsonArray attendees = new JsonArray();
        for (String side : new String[]{"requestor_id", "recipient_id"}) {
            JsonObject user = request.store.find("users", "id", meeting.get(side).getAsString());
            JsonObject attendee = new JsonObject();
            attendee.addProperty("id", meeting.get(side).getAsString());
            attendee.add("name", user.get("name"));
            attendee.add("company_name", user.get("company_name"));
            attendees.add(attendee);
        }
        item.add("attendees", attendees);
        item.addProperty("is_meeting", 1);
        item.add("is_seen", meeting.get("seen"));
        item.addProperty("is_attending", 1);
        item.addProperty("is_requestor", meeting.get("requestor_id").getAsLong() == me ? 1 : 0);
        item.addProperty("need_reschedule", meeting.get("need_reschedule").getAsBoolean() ? 1 : 0);
        return item;
    }

    private void meetingsWithUser(AppRequest request) throws IOException {
        if (request.user() == null) {
            throw new AppRequest.Failure(403, "Only a user has meetings");
        }
        String me = request.user().get("id").getAsString();
        String other = request.path("userId");
        List<JsonObject> meetings = new ArrayList<>();
        for (JsonElement row : request.store.table("meetings")) {
            JsonObject meeting = row.getAsJsonObject();
            String requestor = meeting.get("requestor_id").getAsString();
            String recipient = meeting.get("recipient_id").getAsString();
            if ((requestor.equals(me) && recipient.equals(other)) || (requestor.equals(other) && recipient.equals(me))) {
                JsonObject answer = meeting.deepCopy();
                answer.add("requestor", request.store.find("users", "id", requestor).get("name"));
                answer.add("recipient", request.store.find("users", "id", recipient).get("name"));
                meetings.add(answer);
            }
        }
        meetings.sort(Comparator.comparingLong((JsonObject meeting) -> meeting.get("date_start").getAsLong()).reversed());
        JsonArray data = new JsonArray();
        meetings.forEach(data::add);
        request.send(data);
    }

    private void answer(AppRequest request) throws IOException {
        long me = caller(request);
        JsonObject meeting = request.store.find("meetings", "meeting_id", request.path("meetingId"));
        if (meeting == null) {
            throw new AppRequest.Failure(404, "No meeting " + request.path("meetingId"));
        }
        boolean recipient = meeting.get("recipient_id").getAsLong() == me;
        if (!recipient && meeting.get("requestor_id").getAsLong() != me) {
            throw new AppRequest.Failure(403, "Not a meeting of this user");
        }
        String status = Exchanges.json(request.exchange).get("status").getAsString();
        boolean mayAccept = recipient && "pending".equals(meeting.get("status").getAsString()) && !meeting.get("need_reschedule").getAsBoolean();
        if (!"declined".equals(status) && !("accepted".equals(status) && mayAccept)) {
            throw new AppRequest.Failure(400, "The meeting can't be " + status);
        }
        meeting.addProperty("status", status);
        JsonObject message = new JsonObject();
        message.addProperty("message", "Meeting " + status);
        request.send(message);
    }

    private void slots(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject other = user(request, request.path("userId"));
        String zone = request.query("timezone");
        Map<String, JsonObject> days = new LinkedHashMap<>();
        for (JsonObject slot : freeSlots(request.store, me, other, request.query("meeting_id"))) {
            ZoneId zoneId = ZoneId.of(zone == null || zone.isEmpty() ? slot.get("timezone").getAsString() : zone);
            ZonedDateTime start = Instant.ofEpochSecond(slot.get("date_start").getAsLong()).atZone(zoneId);
            JsonObject day = days.computeIfAbsent(start.toLocalDate().toString(), date -> {
                JsonObject created = new JsonObject();
                created.addProperty("date", date);
                created.add("date_long", slot.get("date_start"));
                created.add("timeslots", new JsonArray());
                return created;
            });
            JsonObject timeslot = new JsonObject();
            timeslot.addProperty("time_start", start.format(DateTimeFormatter.ofPattern("HH:mm")));
            timeslot.addProperty("time_end", Instant.ofEpochSecond(slot.get("date_end").getAsLong()).atZone(zoneId).format(DateTimeFormatter.ofPattern("HH:mm")));
            JsonArray locations = new JsonArray();
            for (JsonObject location : freeLocations(request.store, slot, request.query("meeting_id"))) {
                JsonObject free = new JsonObject();
                free.add("location_name", location.get("location_name"));
                free.add("location_id", location.get("location_id"));
                free.add("container_id", slot.get("container_id"));
                free.add("slot_id", slot.get("slot_id"));
                locations.add(free);
            }
            timeslot.add("locations", locations);
            day.getAsJsonArray("timeslots").add(timeslot);
        }
        JsonArray data = new JsonArray();
        days.values().forEach(data::add);
        request.send(data);
    }

    private void availability(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject other = user(request, request.path("userId"));
        JsonObject result = new JsonObject();
        result.addProperty("meeting_available", !other.get("id").equals(me.get("id")) && canMeet(me) && canMeet(other));
        result.addProperty("pending_limit_hit", pendingLeft(request.store, me, me.get("current_container_id").getAsString(), request.query("meeting_id")) == 0);
        request.send(result);
    }

    private static boolean canMeet(JsonObject user) {
        return user.has("can_meet") && user.get("can_meet").getAsInt() == 1;
    }

    private void pendingLeft(AppRequest request) throws IOException {
        JsonObject me = request.store.find("users", "id", String.valueOf(caller(request)));
        JsonObject limit = request.store.find("meeting_limits", "container_id", request.path("cid"));
        JsonObject result = new JsonObject();
        result.addProperty("pending_meetings_left", pendingLeft(request.store, me, request.path("cid"), null));
        result.addProperty("pending_meetings_limit", limit == null ? -1 : limit.get("pending_limit").getAsInt());
        request.send(result);
    }

    private void request(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject body = Exchanges.json(request.exchange);
        JsonObject other = null;
        for (JsonElement participant : body.getAsJsonArray("participants")) {
            other = participant.getAsLong() != me.get("id").getAsLong() ? user(request, participant.getAsString()) : other;
        }
        if (other == null || body.get("requestor_id").getAsLong() != me.get("id").getAsLong()) {
            throw new AppRequest.Failure(403, "A user requests meetings with another user for themselves");
        }
        if (pendingLeft(request.store, me, body.get("container_id").getAsString(), null) == 0) {
            throw new AppRequest.Failure(400, "The pending meeting requests reached the limit");
        }
        JsonObject meeting = new JsonObject();
        int id = 1;
        for (JsonElement row : request.store.table("meetings")) {
            id = Math.max(id, row.getAsJsonObject().get("meeting_id").getAsInt() + 1);
        }
        meeting.addProperty("meeting_id", id);
        meeting.add("container_id", body.get("container_id"));
        meeting.addProperty("seen", 0);
        book(request.store, meeting, me, other, body);
        request.store.table("meetings").add(meeting);
        JsonObject result = new JsonObject();
        result.addProperty("meeting_id", id);
        request.send(result);
    }

    private void reschedule(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject meeting = meeting(request, me);
        String otherId = meeting.get(meeting.get("requestor_id").equals(me.get("id")) ? "recipient_id" : "requestor_id").getAsString();
        book(request.store, meeting, me, user(request, otherId), Exchanges.json(request.exchange));
        JsonObject result = new JsonObject();
        result.addProperty("message", "Meeting rescheduled");
        request.send(result);
    }

    /** Puts the meeting in the body's slot and location, free for both, as the caller's pending request. */
    private static void book(AppStore store, JsonObject meeting, JsonObject me, JsonObject other, JsonObject body) {
        String moved = meeting.has("meeting_id") ? meeting.get("meeting_id").getAsString() : null;
        JsonObject slot = null;
        for (JsonObject free : freeSlots(store, me, other, moved)) {
            slot = free.get("slot_id").getAsString().equals(body.get("slot_id").getAsString()) ? free : slot;
        }
        JsonObject location = null;
        for (JsonObject free : slot == null ? new ArrayList<JsonObject>() : freeLocations(store, slot, moved)) {
            location = free.get("location_id").getAsString().equals(body.get("location_id").getAsString()) ? free : location;
        }
        if (location == null) {
            throw new AppRequest.Failure(409, "The time or the place is no longer free");
        }
        meeting.addProperty("status", "pending");
        meeting.add("requestor_id", me.get("id"));
        meeting.add("recipient_id", other.get("id"));
        for (String field : new String[]{"slot_id", "date_start", "date_end", "timezone"}) {
            meeting.add(field, slot.get(field));
        }
        meeting.add("location_id", location.get("location_id"));
        meeting.add("location", location.get("location_name"));
        meeting.add("message", body.has("message") ? body.get("message") : null);
        meeting.addProperty("need_reschedule", false);
    }

    private void rateMeeting(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject meeting = meeting(request, me);
        if (!meeting.has("feedback") || meeting.get("feedback").isJsonNull()) {
            meeting.add("feedback", new JsonObject());
        }
        meeting.getAsJsonObject("feedback").addProperty(me.get("id").getAsString(), rating(request));
        JsonObject result = new JsonObject();
        result.addProperty("message", "Rating saved");
        request.send(result);
    }

    private void rateSession(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        JsonObject session = request.store.find("sessions", "session_id", request.path("sessionId"));
        if (session == null) {
            throw new AppRequest.Failure(404, "No session " + request.path("sessionId"));
        }
        int rating = rating(request);
        JsonObject row = null;
        for (JsonElement element : request.store.table("session_feedback")) {
            JsonObject feedback = element.getAsJsonObject();
            row = feedback.get("session_id").equals(session.get("session_id")) && feedback.get("user_id").getAsLong() == me ? feedback : row;
        }
        if (row == null) {
            row = new JsonObject();
            row.add("session_id", session.get("session_id"));
            row.addProperty("user_id", me);
            request.store.table("session_feedback").add(row);
        }
        row.addProperty("feedback", rating);
        JsonObject result = new JsonObject();
        result.addProperty("message", "Rating saved");
        request.send(result);
    }

    /** The user's rating of the session, -1 when not rated, which GET session answers. */
    static int sessionFeedback(AppStore store, JsonObject session, long userId) {
        for (JsonElement element : store.table("session_feedback")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("session_id").equals(session.get("session_id")) && row.get("user_id").getAsLong() == userId) {
                return row.get("feedback").getAsInt();
            }
        }
        return -1;
    }

    private static int rating(AppRequest request) throws IOException {
        JsonElement feedback = Exchanges.json(request.exchange).get("feedback");
        if (feedback == null || feedback.getAsInt() < 0 || feedback.getAsInt() > 2) {
            throw new AppRequest.Failure(400, "A rating is 0, 1 or 2");
        }
        return feedback.getAsInt();
    }

    private static JsonObject user(AppRequest request, String id) {
        JsonObject user = request.store.find("users", "id", id);
        if (user == null) {
            throw new AppRequest.Failure(404, "No such user");
        }
        return user;
    }

    /** The meeting of the path, which the caller takes part in. */
    private static JsonObject meeting(AppRequest request, JsonObject me) {
        JsonObject meeting = request.store.find("meetings", "meeting_id", request.path("meetingId"));
        if (meeting == null) {
            throw new AppRequest.Failure(404, "No meeting " + request.path("meetingId"));
        }
        if (!meeting.get("requestor_id").equals(me.get("id")) && !meeting.get("recipient_id").equals(me.get("id"))) {
            throw new AppRequest.Failure(403, "Not a meeting of this user");
        }
        return meeting;
    }

    /** How many more requests the user may have pending in the container, the moved meeting aside; -1: no cap. */
    private static int pendingLeft(AppStore store, JsonObject user, String cid, String moved) {
        JsonObject limit = store.find("meeting_limits", "container_id", cid);
        if (limit == null) {
            return -1;
        }
        int pending = 0;
        for (JsonElement row : store.table("meetings")) {
            JsonObject meeting = row.getAsJsonObject();
            pending += meeting.get("container_id").getAsString().equals(cid) && meeting.get("requestor_id").equals(user.get("id"))
                    && "pending".equals(meeting.get("status").getAsString()) && !meeting.get("meeting_id").getAsString().equals(moved) ? 1 : 0;
        }
        return Math.max(0, limit.get("pending_limit").getAsInt() - pending);
    }

    /** The slots of the caller's current container, yet to come, that neither user has a meeting in. */
    private static List<JsonObject> freeSlots(AppStore store, JsonObject me, JsonObject other, String moved) {
        List<JsonObject> free = new ArrayList<>();
        for (JsonElement row : store.table("meeting_slots")) {
            JsonObject slot = row.getAsJsonObject();
            if (slot.get("container_id").equals(me.get("current_container_id")) && slot.get("date_start").getAsLong() > System.currentTimeMillis() / 1000
                    && busy(store, slot, "requestor_id", me, moved) == null && busy(store, slot, "recipient_id", me, moved) == null
                    && busy(store, slot, "requestor_id", other, moved) == null && busy(store, slot, "recipient_id", other, moved) == null) {
                free.add(slot);
            }
        }
        free.sort(Comparator.comparingLong(slot -> slot.get("date_start").getAsLong()));
        return free;
    }

    private static List<JsonObject> freeLocations(AppStore store, JsonObject slot, String moved) {
        List<JsonObject> free = new ArrayList<>();
        for (JsonElement row : store.table("meeting_locations")) {
            JsonObject location = row.getAsJsonObject();
            if (location.get("container_id").equals(slot.get("container_id")) && busy(store, slot, "location_id", location, moved) == null) {
                free.add(location);
            }
        }
        return free;
    }

    /** A meeting, not declined nor the moved one, overlapping the slot whose field names the row's id (a user's or a location's). */
    private static JsonObject busy(AppStore store, JsonObject slot, String field, JsonObject row, String moved) {
        JsonElement id = row.has("location_name") ? row.get("location_id") : row.get("id");
        for (JsonElement element : store.table("meetings")) {
            JsonObject meeting = element.getAsJsonObject();
            if (id.equals(meeting.get(field)) && !"declined".equals(meeting.get("status").getAsString())
                    && !meeting.get("meeting_id").getAsString().equals(moved)
                    && meeting.get("date_start").getAsLong() < slot.get("date_end").getAsLong()
                    && meeting.get("date_end").getAsLong() > slot.get("date_start").getAsLong()) {
                return meeting;
            }
        }
        return null;
    }
}
