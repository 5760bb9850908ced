/*
 * Part of the stand-in server (see StubServer): the messages between two users, rows of "messages"
 * {sender_id, receiver_id, message, created (epoch seconds), read} in the order they were sent. Reading
 * a conversation marks the messages sent to the reader as read.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class ChatRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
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
}
