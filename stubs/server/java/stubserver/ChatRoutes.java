/*
 * Part of the stand-in server (see StubServer): the messages between two users, rows of "messages"
 * {sender_id, receiver_id, message, created (epoch seconds), read} in the order they were sent. Reading
 * a conversation marks the messages sent to the reader as read.
 * - GET /1/chat?page=&search=: the caller's conversations, PAGE_SIZE a page (page 1 first): everyone
 *   the caller has messages with or a connection to (both answered yes in a container), the latest
 *   message first, connections with no message last; search keeps the names that contain it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

final class ChatRoutes implements AppArea.Routes {

    static final int PAGE_SIZE = 10;

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/chat", this::list);
        router.route("GET", "/1/chat/{userId}/messages", this::messages);
        router.route("POST", "/1/chat/{userId}/messages", this::send);
    }

    private void messages(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long other = Long.parseLong(request.path("userId"));
        JsonArray messages = new JsonArray();
        for (JsonElement element : request.store.table("messages")) {
            JsonObject row = element.getAsJsonObject();
            long sender = row.get("sender_id").getAsLong();
            long receiver = row.get("receiver_id").getAsLong();
            if ((sender == me && receiver == other) || (sender == other && receiver == me)) {
                if (receiver == me) {
                    row.addProperty("read", true);
                }
                JsonObject message = new JsonObject();
                message.addProperty("sender_id", sender);
                message.add("message", row.get("message"));
                messages.add(message);
            }
        }
        request.send(messages);
    }

    private void send(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        if (request.store.find("users", "id", request.path("userId")) == null) {
            throw new AppRequest.Failure(404, "No such user");
        }
        JsonObject body = Exchanges.json(request.exchange);
        String text = body.has("message") ? body.get("message").getAsString().trim() : "";
        if (text.isEmpty()) {
            throw new AppRequest.Failure(400, "The message is empty");
        }
        JsonObject row = new JsonObject();
        row.addProperty("sender_id", me);
        row.addProperty("receiver_id", Long.parseLong(request.path("userId")));
        row.addProperty("message", text);
        row.addProperty("created", System.currentTimeMillis() / 1000);
        row.addProperty("read", false);
        request.store.table("messages").add(row);

        JsonObject result = new JsonObject();
        result.addProperty("message", "Message sent");
        request.send(result);
    }

    private void list(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        // Each partner's conversation: their messages with the caller in the order sent.
        Map<Long, List<JsonObject>> conversations = new LinkedHashMap<>();
        for (JsonElement element : request.store.table("messages")) {
            JsonObject row = element.getAsJsonObject();
            long sender = row.get("sender_id").getAsLong();
            long receiver = row.get("receiver_id").getAsLong();
            if (sender == me || receiver == me) {
                conversations.computeIfAbsent(sender == me ? receiver : sender, id -> new ArrayList<>()).add(row);
            }
        }
        for (JsonElement element : request.store.table("answers")) {
            JsonObject row = element.getAsJsonObject();
            long other = row.get("thing_id").getAsLong();
            if (row.get("user_id").getAsLong() == me && "yes".equals(row.get("answer").getAsString())
                    && answeredYes(request.store, row.get("container_id").getAsLong(), other, me)) {
                conversations.computeIfAbsent(other, id -> new ArrayList<>());
            }
        }
        String search = request.query("search") == null ? "" : request.query("search").toLowerCase(Locale.ROOT);
        List<JsonObject> items = new ArrayList<>();
        for (Map.Entry<Long, List<JsonObject>> conversation : conversations.entrySet()) {
            JsonObject user = request.store.find("users", "id", String.valueOf(conversation.getKey()));
            if (user == null || !user.get("name").getAsString().toLowerCase(Locale.ROOT).contains(search)) {
                continue;
            }
            JsonObject item = new JsonObject();
            item.addProperty("thing_id", conversation.getKey());
            item.add("name", user.get("name"));
            item.add("picture_url", user.get("picture_url"));
            List<JsonObject> messages = conversation.getValue();
            int unread = 0;
            for (JsonObject message : messages) {
                unread += message.get("receiver_id").getAsLong() == me && !message.get("read").getAsBoolean() ? 1 : 0;
            }
            JsonObject last = messages.isEmpty() ? null : messages.get(messages.size() - 1);
            item.add("last_message", last == null ? null : last.get("message"));
            item.addProperty("last_message_date", last == null ? 0 : last.get("created").getAsLong());
            item.addProperty("last_message_is_read", last == null || last.get("sender_id").getAsLong() == me || last.get("read").getAsBoolean() ? 1 : 0);
            item.addProperty("new_messages_count", unread);
            items.add(item);
        }
        items.sort(Comparator.comparingLong((JsonObject item) -> item.get("last_message_date").getAsLong()).reversed());
        int page = request.query("page") == null ? 1 : Integer.parseInt(request.query("page"));
        JsonArray data = new JsonArray();
        items.stream().skip((long) (page - 1) * PAGE_SIZE).limit(PAGE_SIZE).forEach(data::add);
        request.send(data);
    }

    /** How many messages sent to the user are unread, which GET me reports. */
    static int unread(AppStore store, long userId) {
        int unread = 0;
        for (JsonElement element : store.table("messages")) {
            JsonObject row = element.getAsJsonObject();
            unread += row.get("receiver_id").getAsLong() == userId && !row.get("read").getAsBoolean() ? 1 : 0;
        }
        return unread;
    }

    private static boolean answeredYes(AppStore store, long cid, long userId, long thingId) {
        for (JsonElement element : store.table("answers")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("container_id").getAsLong() == cid && row.get("user_id").getAsLong() == userId
                    && row.get("thing_id").getAsLong() == thingId && "yes".equals(row.get("answer").getAsString())) {
                return true;
            }
        }
        return false;
    }
}
