/*
 * Part of the stand-in server (see StubServer): the app's backend, its routes and its auth rules.
 * AppStore's top comment describes the layout and how a domain adds its routes.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class AppArea implements StubServer.Area {

    /** One domain's endpoints. */
    interface Routes {
        void register(AppArea router);
    }

    interface Handler {
        void handle(AppRequest request) throws IOException;
    }

    /** The domains of the backend. */
    private static final Routes[] ROUTES = {new ConfigRoutes(), new FileRoutes(), new MeetingRoutes(), new SwipeRoutes(),
            new ChatRoutes(), new NotificationRoutes(), new LoginRoutes(), new ProgramRoutes(),
            new OnboardingRoutes(), new ContainerRoutes(), new ListRoutes(), new ScanRoutes(), new HomeFeedRoutes(),
            new ProfileRoutes()};

    private final AppStore store = new AppStore();
    private final List<Route> routes = new ArrayList<>();

    private static final class Route {
        final String method;
        final String[] segments;
        final int literals;
        final Handler handler;
        final boolean open;

        Route(String method, String pattern, Handler handler, boolean open) {
            this.method = method;
            this.open = open;
            this.segments = pattern.split("/");
            int count = 0;
            for (String segment : segments) {
                count += segment.startsWith("{") ? 0 : 1;
            }
            this.literals = count;
            this.handler = handler;
        }

        /** The path's values of the {name} segments, or null when the path does not fit. */
        Map<String, String> match(String[] path) {
            if (path.length != segments.length) {
                return null;
            }
            Map<String, String> params = new HashMap<>();
            for (int i = 0; i < path.length; i++) {
                if (segments[i].startsWith("{")) {
                    params.put(segments[i].substring(1, segments[i].length() - 1), path[i]);
                } else if (!segments[i].equals(path[i])) {
                    return null;
                }
            }
            return params;
        }
    }

    AppArea() {
        for (Routes domain : ROUTES) {
            domain.register(this);
        }
    }

    /**
     * Adds an endpoint that only authorised requests reach: method and path, where a {name} segment
     * takes any value (AppRequest.path(name)).
     */
    void route(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, false));
    }

    /** Adds an endpoint that takes requests with no auth headers. */
    void openRoute(String method, String pattern, Handler handler) {
        routes.add(new Route(method, pattern, handler, true));
    }

    AppStore store() {
        return store;
    }

    @Override
    public void reset() throws IOException {
        store.reset();
    }

    /** The rows of a stored table (for tests). */
    JsonArray table(String name) {
        return store.table(name);
    }

    @Override
    public void register(HttpServer http) {
        http.createContext("/", exchange -> {
            try {
                handle(exchange);
            } catch (AppRequest.Failure failure) {
                Exchanges.error(exchange, failure.status, failure.getMessage());
            } catch (RuntimeException e) {
                Exchanges.error(exchange, 400, "Bad request: " + e);
            }
        });
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        // Where several routes fit (container/joined and container/{cid}), the most literal one wins.
        Route best = null;
        Map<String, String> params = null;
        for (Route route : routes) {
            Map<String, String> found = route.method.equals(exchange.getRequestMethod()) ? route.match(path.split("/")) : null;
            if (found != null && (best == null || route.literals > best.literals)) {
                best = route;
                params = found;
            }
        }
        if (best == null) {
            throw new AppRequest.Failure(404, "Not found: " + exchange.getRequestMethod() + " " + path);
        }
        best.handler.handle(new AppRequest(exchange, store, params, best.open ? null : caller(exchange)));
    }

    /** The user that the request's token names, or null for a request with the application token alone. */
    private JsonObject caller(HttpExchange exchange) {
        String token = exchange.getRequestHeaders().getFirst("X-Authorization");
        if (token != null) {
            JsonObject user = store.find("users", "access_token", token);
            if (user == null) {
                throw new AppRequest.Failure(401, "Obsolete token");
            }
            return user;
        }
        String appToken = store.object("config").getAsJsonObject("general_settings").get("token").getAsString();
        if (!appToken.equals(exchange.getRequestHeaders().getFirst("Authorization"))) {
            throw new AppRequest.Failure(403, "This application may not call the API");
        }
        return null;
    }
}
