/*
 * Stand-in for the servers the app talks to and that can't be had here: the app's REST backend and the
 * indoor-map API. Plain Java on the JDK's HTTP server, with in-memory state loaded from the seed files
 * beside it (stubs/server/seed-*.json). Each area (one backend's endpoints and stored state) is listed in
 * AREAS. The app reaches it through one JVM system property, zenredor.server (see README).
 */
package stubserver;

import com.google.gson.JsonArray;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.List;

public final class StubServer {

    /** The system property that points every server URL of the app at this server. */
    public static final String PROPERTY = "zenredor.server";

    /** One backend: its endpoints and the state they keep. */
    interface Area {
        /** Loads the state from the seed, dropping what was stored since. */
        void reset() throws IOException;

        void register(HttpServer http);
    }

    private static StubServer shared;

    private HttpServer http;
    private final int port;
    private final List<Area> areas = new ArrayList<>();
    private final AppArea app = new AppArea();

    private StubServer(HttpServer http) {
        this.http = http;
        this.port = http.getAddress().getPort();
        // areas.add(...) for each backend
        areas.add(new MapArea());
        areas.add(app);
    }

    /** Starts on the loopback interface; port 0 takes a free one. */
    public static StubServer start(int port) throws IOException {
        HttpServer http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        StubServer server = new StubServer(http);
        for (Area area : server.areas) {
            area.reset();
            area.register(http);
        }
        http.start();
        return server;
    }

    /** The server of this JVM's tests: started once on a free port, with zenredor.server pointing at it. */
    public static synchronized StubServer shared() throws IOException {
        if (shared == null) {
            shared = start(0);
            System.setProperty(PROPERTY, shared.url());
        }
        return shared;
    }

    /** Back to the seeded state. */
    public void reset() throws IOException {
        for (Area area : areas) {
            area.reset();
        }
    }

    /** What the app backend stores now: the rows of one of its tables, for tests to read. */
    public JsonArray appTable(String name) {
        return app.table(name);
    }

    /** For tests: serves one setting of the app config, e.g. ("login_settings", "login_version", "2"), until reset(). */
    public void config(String group, String key, String value) {
        app.store().object("config").getAsJsonObject(group).addProperty(key, value);
    }

    /** For tests: serves one text of a locale's translation, e.g. ("en-us", key, text), until reset(). */
    public void text(String locale, String key, String text) {
        app.store().object("translations").getAsJsonObject(locale).addProperty(key, text);
    }

    /** The base URL, e.g. http://127.0.0.1:8080 (no trailing slash). */
    public String url() {
        return "http://127.0.0.1:" + port;
    }

    /** Until restart(), the port is closed: to the app the server is unreachable. */
    public void stop() {
        http.stop(0);
    }

    /** Answers again on the same port, with the state it kept. */
    public void restart() throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        for (Area area : areas) {
            area.register(http);
        }
        http.start();
    }

    /** The folder holding the seed files: stubs/server, or the folder that zenredor.stubs names. */
    static Path seedDir() {
        return Paths.get(System.getProperty("zenredor.stubs", "stubs/server"));
    }

    public static void main(String[] args) throws IOException {
        StubServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("stub server at " + server.url());
    }
}
