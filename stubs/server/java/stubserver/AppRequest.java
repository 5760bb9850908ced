/* Part of the stand-in server (see StubServer): one request to the app backend, as its route handler sees it. */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.Map;

final class AppRequest {

    /** Thrown by a handler to answer with an error status and {"message": ...}. */
    static final class Failure extends RuntimeException {
        final int status;

        Failure(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    final HttpExchange exchange;
    final AppStore store;
    private final Map<String, String> params;
    private final JsonObject user;

    AppRequest(HttpExchange exchange, AppStore store, Map<String, String> params, JsonObject user) {
        this.exchange = exchange;
        this.store = store;
        this.params = params;
        this.user = user;
    }

    /** The value of the route's {name} segment. */
    String path(String name) {
        return params.get(name);
    }

    /** The user whose token the request carries; null without one. */
    JsonObject user() {
        return user;
    }

    /** The caller, for a route that only a logged-in user may call (else 401). */
    JsonObject signedIn() {
        if (user == null) {
            throw new Failure(401, "Log in first");
        }
        return user;
    }

    /** The value of a query parameter, or null. */
    String query(String name) {
        return Exchanges.query(exchange).get(name);
    }

    /** Answers 200 with {"data": data}. */
    void send(JsonElement data) throws IOException {
        JsonObject envelope = new JsonObject();
        envelope.add("data", data);
        sendJson(envelope);
    }

    /** Answers 200 with the JSON as it is, "{server}" in it replaced by this server's URL. */
    void sendJson(JsonElement json) throws IOException {
        String text = json.toString().replace("{server}", "http://" + exchange.getRequestHeaders().getFirst("Host"));
        Exchanges.send(exchange, 200, "application/json; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
