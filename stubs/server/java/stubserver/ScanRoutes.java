/*
 * Part of the stand-in server (see StubServer): badge scans. A badge carries its holder's badge id (the
 * user's "ref_id"); a code posted by the caller names the member of the container whose badge it is, and
 * the scan is kept as a row of "scans" {container_id, user_id (who scanned), thing_id (whose badge)},
 * once per pair, which SwipeRoutes' lists scanned and scanned_you read. The answer lists the badge's
 * holder as {scan_id, name, thing_id}, or nothing for a code that names no member.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class ScanRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("POST", "/1/container/{cid}/user/{userId}/scan", this::scan);
    }

    private void scan(AppRequest request) throws IOException {
        JsonElement me = request.signedIn().get("id");
        if (!me.getAsString().equals(request.path("userId"))) {
            throw new AppRequest.Failure(403, "Scans are made in one's own name");
        }
        JsonObject body = Exchanges.json(request.exchange);
        String code = body.has("scan_id") ? body.get("scan_id").getAsString().trim() : "";
        if (code.isEmpty()) {
            throw new AppRequest.Failure(400, "No code was scanned");
        }
        JsonArray found = new JsonArray();
        JsonObject holder = request.store.find("users", "ref_id", code);
        if (holder != null && member(request.store, holder.get("id"), request.path("cid"))) {
            JsonObject scan = new JsonObject();
            scan.addProperty("container_id", Long.parseLong(request.path("cid")));
            scan.add("user_id", me);
            scan.add("thing_id", holder.get("id"));
            if (!request.store.table("scans").contains(scan)) {
                request.store.table("scans").add(scan);
            }
            JsonObject answer = new JsonObject();
            answer.addProperty("scan_id", code);
            answer.add("name", holder.get("name"));
            answer.add("thing_id", holder.get("id"));
            found.add(answer);
        }
        request.send(found);
    }

    private static boolean member(AppStore store, JsonElement userId, String cid) {
        for (JsonElement row : store.table("memberships")) {
            if (row.getAsJsonObject().get("user_id").equals(userId) && row.getAsJsonObject().get("container_id").getAsString().equals(cid)) {
                return true;
            }
        }
        return false;
    }
}
