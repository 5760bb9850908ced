/*
 * Part of the stand-in server (see StubServer): what the app loads before any screen. GET /config answers
 * the app config (AppStore's "config": one map of string settings per group, as Properties.createProperties
 * reads them); GET /translations/<locale>.json (App.WEBSERVICE_TRANSLATION_URL) answers the texts of a
 * locale as one flat JSON object: the English texts that the app ships (src/main/assets/translation-en.json)
 * with the locale's own texts (AppStore's "translations") over them; a locale that is not there is 404.
 */
package stubserver;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;

final class ConfigRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.openRoute("GET", "/config", request -> request.send(request.store.object("config")));
        router.route("GET", "/translations/{file}", this::translations);
    }

    private void translations(AppRequest request) throws IOException {
        String name = request.path("file").replace(".json", "");
        JsonObject locale = request.store.object("translations").getAsJsonObject(name);
        if (locale == null) {
            throw new AppRequest.Failure(404, "No translation for " + name);
        }
        JsonObject texts = JsonParser.parseString(Files.readString(StubServer.seedDir().resolve("../../src/main/assets/translation-en.json"))).getAsJsonObject();
        for (String key : locale.keySet()) {
            texts.add(key, locale.get(key));
        }
        request.sendJson(texts);
    }
}
