/*
 * Part of the stand-in server (see StubServer): logging in and the signed-in user. GET me answers the
 * caller's own row with its access_token, without its password and badge id.
 */
package stubserver;

import com.google.gson.JsonObject;

import java.io.IOException;

final class LoginRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/me", this::me);
    }

    private void me(AppRequest request) throws IOException {
        JsonObject me = request.signedIn().deepCopy();
        me.remove("password");
        me.remove("ref_id");
        request.send(me);
    }
}
