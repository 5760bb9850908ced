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
 * - GET /1/meeting/availability/{userId}: meeting_available when both the caller and the user can meet
 *   (can_meet 1); pending_limit_hit when the caller's pending requests in their current container reached
 *   its pending_meetings_limit, if it sets one.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class MeetingRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}/user/{userId}/schedule", this::schedule);
        router.route("GET", "/1/meeting/to_user/{userId}", this::meetingsWithUser);
        router.route("PUT", "/1/meeting/{meetingId}/user/{userId}", this::answer);
        router.route("GET", "/1/meeting/availability/{userId}", this::availability);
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
        items.addAll(ProgramRoutes.scheduleItems(request.store, me, cid));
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

    private void availability(AppRequest request) throws IOException {
        JsonObject me = request.signedIn();
        JsonObject other = request.store.find("users", "id", request.path("userId"));
        if (other == null) {
            throw new AppRequest.Failure(404, "No such user");
        }
        JsonElement cid = me.get("current_container_id");
        JsonObject container = cid == null ? null : request.store.find("containers", "id", cid.getAsString());
        int pending = 0;
        for (JsonElement row : request.store.table("meetings")) {
            JsonObject meeting = row.getAsJsonObject();
            pending += meeting.get("requestor_id").equals(me.get("id")) && meeting.get("container_id").equals(cid)
                    && "pending".equals(meeting.get("status").getAsString()) ? 1 : 0;
        }
        JsonObject available = new JsonObject();
        available.addProperty("meeting_available", !other.get("id").equals(me.get("id")) && canMeet(me) && canMeet(other));
        available.addProperty("pending_limit_hit", container != null && container.has("pending_meetings_limit")
                && pending >= container.get("pending_meetings_limit").getAsInt());
        request.send(available);
    }

    private static boolean canMeet(JsonObject user) {
        return user.has("can_meet") && user.get("can_meet").getAsInt() == 1;
    }
}
