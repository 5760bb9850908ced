/*
 * Part of the stand-in server (see StubServer): the profile metadata of onboarding, the data consent and
 * the tutorial cards. A container's fields are rows of "metadata" {metadata_id, container_id, type_id,
 * can_edit, is_freeform, can_pick_multiple, names {locale: name}, active}; the values offered by a
 * multiple-choice field rows of "metadata_values" {metadata_id, value_id, active, value}; a user's
 * values of a field one row of "user_metadata" {user_id, metadata_id, values [text]}, which must be
 * offered values unless the field is free-form. The answer to the data consent form is one row of
 * "consents" {user_id, consent}. Tutorial cards are rows of "tutorial_cards" {id, card_order,
 * picture_url, translations [{locale, name, headline, subheader, summary}]}, answered in card_order,
 * each with the translation of the request's language first.
 */
package stubserver;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

final class OnboardingRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/container/{cid}/metadata", this::fields);
        router.route("GET", "/1/metadata/{id}/values", this::values);
        router.route("GET", "/1/me/metadata/{id}", this::userValues);
        router.route("PUT", "/1/me/metadata/{id}", this::saveUserValues);
        router.route("DELETE", "/1/me/metadata/{id}", this::deleteUserValues);
        router.route("PUT", "/1/me/consent", this::consent);
        router.route("GET", "/1/tutorial_cards", this::tutorialCards);
    }

    private void fields(AppRequest request) throws IOException {
        request.signedIn();
        JsonArray fields = new JsonArray();
        for (JsonElement element : request.store.table("metadata")) {
            if (element.getAsJsonObject().get("container_id").getAsString().equals(request.path("cid"))) {
                JsonObject field = element.getAsJsonObject().deepCopy();
                field.remove("container_id");
                fields.add(field);
            }
        }
        request.send(fields);
    }

    private void values(AppRequest request) throws IOException {
        request.send(offered(request, field(request)));
    }

    private void userValues(AppRequest request) throws IOException {
        JsonObject row = userRow(request, field(request));
        request.send(row == null ? new JsonArray() : row.get("values"));
    }

    private void saveUserValues(AppRequest request) throws IOException {
        JsonObject field = field(request);
        JsonArray values = JsonParser.parseString(Exchanges.body(request.exchange)).getAsJsonArray();
        if (field.get("is_freeform").getAsInt() != 1) {
            List<String> offered = new ArrayList<>();
            for (JsonElement value : offered(request, field)) {
                offered.add(value.getAsJsonObject().get("value").getAsString());
            }
            for (JsonElement value : values) {
                if (!offered.contains(value.getAsString())) {
                    throw new AppRequest.Failure(400, "Not a value of this field: " + value.getAsString());
                }
            }
        }
        JsonObject row = userRow(request, field);
        if (row == null) {
            row = new JsonObject();
            row.add("user_id", request.user().get("id"));
            row.add("metadata_id", field.get("metadata_id"));
            request.store.table("user_metadata").add(row);
        }
        row.add("values", values);
        saved(request, "Values saved");
    }

    private void deleteUserValues(AppRequest request) throws IOException {
        JsonObject row = userRow(request, field(request));
        request.store.table("user_metadata").remove(row);
        saved(request, "Values deleted");
    }

    private void consent(AppRequest request) throws IOException {
        String consent = request.query("consent");
        if (!"true".equals(consent) && !"false".equals(consent)) {
            throw new AppRequest.Failure(400, "The consent is true or false");
        }
        JsonObject row = request.store.find("consents", "user_id", request.signedIn().get("id").getAsString());
        if (row == null) {
            row = new JsonObject();
            row.add("user_id", request.user().get("id"));
            request.store.table("consents").add(row);
        }
        row.addProperty("consent", Boolean.parseBoolean(consent));
        saved(request, "Consent saved");
    }

    private void tutorialCards(AppRequest request) throws IOException {
        String header = request.exchange.getRequestHeaders().getFirst("accept-language");
        String language = header == null ? "en" : header.split("[-_]")[0].toLowerCase(Locale.ROOT);
        List<JsonObject> cards = new ArrayList<>();
        for (JsonElement element : request.store.table("tutorial_cards")) {
            JsonObject card = element.getAsJsonObject().deepCopy();
            JsonArray translations = new JsonArray();
            for (boolean own : new boolean[] {true, false}) {
                for (JsonElement translation : card.getAsJsonArray("translations")) {
                    if (own == language.equals(translation.getAsJsonObject().get("locale").getAsString())) {
                        translations.add(translation);
                    }
                }
            }
            card.add("translations", translations);
            cards.add(card);
        }
        cards.sort(Comparator.comparingInt(card -> card.get("card_order").getAsInt()));
        JsonArray answer = new JsonArray();
        cards.forEach(answer::add);
        request.send(answer);
    }

    /** The field that the path's {id} names (404 when none). */
    private static JsonObject field(AppRequest request) {
        JsonObject field = request.store.find("metadata", "metadata_id", request.path("id"));
        if (field == null) {
            throw new AppRequest.Failure(404, "No such field");
        }
        return field;
    }

    private static JsonArray offered(AppRequest request, JsonObject field) {
        JsonArray values = new JsonArray();
        for (JsonElement element : request.store.table("metadata_values")) {
            if (element.getAsJsonObject().get("metadata_id").equals(field.get("metadata_id"))) {
                JsonObject value = element.getAsJsonObject().deepCopy();
                value.remove("metadata_id");
                values.add(value);
            }
        }
        return values;
    }

    /** The caller's row of the field's values, or null. */
    private static JsonObject userRow(AppRequest request, JsonObject field) {
        JsonElement me = request.signedIn().get("id");
        for (JsonElement element : request.store.table("user_metadata")) {
            JsonObject row = element.getAsJsonObject();
            if (row.get("user_id").equals(me) && row.get("metadata_id").equals(field.get("metadata_id"))) {
                return row;
            }
        }
        return null;
    }

    private static void saved(AppRequest request, String message) throws IOException {
        JsonObject result = new JsonObject();
        result.addProperty("message", message);
        request.send(result);
    }
}
