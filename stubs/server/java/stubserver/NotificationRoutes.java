/*
 * Part of the stand-in server (see StubServer): the users' notifications, rows of "notifications"
 * {user_id, message, action, action_parameters, reason, url, picture_url, date_created (epoch
 * seconds), broadcast_id, container_id, action_flag}. The app names a notification by its
 * date_created; action_flag is set once its user has tapped it.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

final class NotificationRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/notification", this::list);
        router.route("POST", "/1/notification/{dateCreated}/action", this::action);
    }

    private void list(AppRequest request) throws IOException {
        List<JsonObject> mine = mine(request);
        mine.sort(Comparator.comparingLong((JsonObject row) -> row.get("date_created").getAsLong()).reversed());
        JsonArray list = new JsonArray();
        for (JsonObject row : mine) {
            JsonObject notification = row.deepCopy();
            notification.remove("user_id");
            list.add(notification);
        }
        request.send(list);
    }

    private void action(AppRequest request) throws IOException {
        for (JsonObject row : mine(request)) {
            if (row.get("date_created").getAsString().equals(request.path("dateCreated"))) {
                row.addProperty("action_flag", true);
                JsonObject result = new JsonObject();
                result.addProperty("message", "Notification actioned");
                request.send(result);
                return;
            }
        }
        throw new AppRequest.Failure(404, "No such notification");
    }

    private static List<JsonObject> mine(AppRequest request) {
        long me = request.signedIn().get("id").getAsLong();
        List<JsonObject> mine = new ArrayList<>();
        for (JsonElement element : request.store.table("notifications")) {
            if (element.getAsJsonObject().get("user_id").getAsLong() == me) {
                mine.add(element.getAsJsonObject());
            }
        }
        return mine;
    }
}
