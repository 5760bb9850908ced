/*
 * Part of the stand-in server (see StubServer): containers (events), rows of "containers"; a user has
 * joined the containers of its rows of "memberships" {user_id, container_id}.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;

final class ContainerRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}", this::container);
    }

    private void container(AppRequest request) throws IOException {
        JsonObject row = request.store.find("containers", "id", request.path("cid"));
        if (row == null) {
            throw new AppRequest.Failure(404, "No such container");
        }
        JsonObject container = row.deepCopy();
        boolean joined = false;
        for (JsonElement membership : request.store.table("memberships")) {
            joined |= request.user() != null && membership.getAsJsonObject().get("user_id").equals(request.user().get("id"))
                    && membership.getAsJsonObject().get("container_id").equals(row.get("id"));
        }
        container.addProperty("has_joined", joined);
        request.send(container);
    }
}
