/*
 * Part of the stand-in server (see StubServer): the home feed. GET container/{cid}/userfeed answers the
 * container's cards, rows of "userfeed" {container_id, title, thumbnail_url, primary_action, url,
 * native_list_url, color, items_of}, in their order. items_of names the card's rows, made for the
 * caller from the stored state: "recommended" (the first three people of the caller's deck),
 * "interested_in_you" (who said yes to the caller there and is not answered yet) or "sessions" (the
 * container's sessions that the caller attends, rows of "sessions" and "session_attendees").
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class HomeFeedRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}/userfeed", this::feed);
    }

    private void feed(AppRequest request) throws IOException {
        long me = request.signedIn().get("id").getAsLong();
        long cid = Long.parseLong(request.path("cid"));
        JsonArray cards = new JsonArray();
        for (JsonElement element : request.store.table("userfeed")) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            if (card.get("container_id").getAsLong() != cid) {
                continue;
            }
            JsonElement itemsOf = card.remove("items_of");
            if (itemsOf != null) {
                card.add("items", items(request.store, itemsOf.getAsString(), cid, me));
            }
            cards.add(card);
        }
        request.send(cards);
    }

    private static JsonArray items(AppStore store, String kind, long cid, long me) {
        JsonArray items = new JsonArray();
        switch (kind) {
            case "recommended":
                for (JsonElement thing : SwipeRoutes.deck(store, cid, me)) {
                    if (items.size() < 3) {
                        items.add(thingItem(thing.getAsJsonObject()));
                    }
                }
                break;
            case "interested_in_you":
                for (JsonElement element : store.table("answers")) {
                    JsonObject row = element.getAsJsonObject();
                    long other = row.get("user_id").getAsLong();
                    if (row.get("container_id").getAsLong() == cid && row.get("thing_id").getAsLong() == me
                            && "yes".equals(row.get("answer").getAsString()) && SwipeRoutes.answer(store, cid, me, other) == null) {
                        items.add(thingItem(store.find("users", "id", String.valueOf(other))));
                    }
                }
                break;
            case "sessions":
                for (JsonElement element : store.table("session_attendees")) {
                    JsonObject session = store.find("sessions", "session_id", element.getAsJsonObject().get("session_id").getAsString());
                    if (element.getAsJsonObject().get("user_id").getAsLong() == me && session != null
                            && session.get("container_id").getAsLong() == cid) {
                        JsonObject item = new JsonObject();
                        item.addProperty("id", session.get("session_id").getAsString());
                        item.addProperty("content_type", "session");
                        item.add("name", session.get("name"));
                        item.add("headline", session.get("session_location"));
                        item.add("color", session.get("color"));
                        item.add("date_start", session.get("date_start"));
                        item.add("date_end", session.get("date_end"));
                        item.add("timezone", session.get("timezone"));
                        items.add(item);
                    }
                }
                break;
            default:
                throw new AppRequest.Failure(500, "No such feed rows: " + kind);
        }
        return items;
    }

    private static JsonObject thingItem(JsonObject user) {
        JsonObject item = new JsonObject();
        item.addProperty("id", user.get("id").getAsString());
        item.addProperty("content_type", "thing_native");
        item.add("name", user.get("name"));
        item.add("headline", user.get("headline"));
        item.add("picture_url", user.get("picture_url"));
        return item;
    }
}
