/*
 * Part of the stand-in server (see StubServer): logging in and the signed-in user, with stand-ins for
 * the sign-in providers that can't be had here (Facebook, LinkedIn's OAuth pages, the SAML identity
 * provider). A login answers the user's row with its access_token (made at its first login), without
 * its password and badge id (ref_id); GET me answers the caller's own row the same way, with the count
 * of its unread messages (unread_messages_count) and its answer to the data consent form (consent, from
 * OnboardingRoutes' "consents"; absent until the user answers).
 * - Badge: login/refid {ref_id, email} checks the stored badge id and, when one is sent, the email; it
 *   opens a registration (rows of "registrations" {registration_id, user_id, access_token}) and answers
 *   a temporary user: the registration's id and token. login/skip {user_registration_id} with that token
 *   in X-Authorization ends it and logs the user in; a Facebook or LinkedIn login with a
 *   user_registration_id ends it too, linking that account to the user.
 * - Email: login {email, password} (404 unknown email, 400 wrong password), login/email (the account's
 *   first name), login/account {email, password, ref_id} sets the password of the account of that email
 *   and badge id; login/magic_link and login/badge_recovery write rows of "mails" {to, subject, text}.
 * - Facebook: X-Facebook-Token must be a token that Facebook handed out (rows of "facebook_tokens"
 *   {token, facebook_id}); the user is the one with that facebook_id.
 * - LinkedIn (/oauth/v2/, where LinkedInDialogFragment goes): the authorization page takes the email and
 *   password of a LinkedIn account ("linkedin_accounts" {linkedin_id, email, password}) and redirects to
 *   redirect_uri with a code; accessToken trades the code once for a token; login/linkedin with that
 *   token in X-Linked-In-Token logs in the user with that linkedin_id.
 * - SSO: sso/login_info opens a SAML request (SAMLRequest); the identity provider's page (/sso, the
 *   config's sso_idp_url) takes a user's email and password and redirects to the config's
 *   sso_callback_url with thing_id, a one-time assertion, or with error=access_denied; sso/login takes
 *   that thing_id (protocol saml), else data.username (the email) and data.password.
 */
package stubserver;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Map;
import java.util.UUID;

final class LoginRoutes implements AppArea.Routes {

    @Override
    public void register(AppArea router) {
        router.route("GET", "/1/me", this::me);
        router.route("POST", "/1/login", this::login);
        router.route("GET", "/1/login/email", this::email);
        router.route("POST", "/1/login/account", this::account);
        router.route("POST", "/1/login/magic_link", request -> mail(request, "Your login link", null));
        router.route("POST", "/1/login/badge_recovery", request -> mail(request, "Your badge id", "ref_id"));
        router.route("POST", "/1/login/refid", this::refid);
        router.openRoute("POST", "/1/login/skip", this::skip);
        router.route("POST", "/1/login/facebook", request -> social(request, "facebook_id",
                account(request, "facebook_tokens", "X-Facebook-Token", "facebook_id")));
        router.route("POST", "/1/login/linkedin", request -> social(request, "linkedin_id",
                account(request, "linkedin_tokens", "X-Linked-In-Token", "linkedin_id")));
        router.route("GET", "/1/sso/login_info", this::ssoLoginInfo);
        router.route("POST", "/1/sso/login", this::ssoLogin);
        router.openRoute("GET", "/sso", request -> page(request, "Log in to " + setting(request, "sso_idp_name")));
        router.openRoute("POST", "/sso", this::idpLogin);
        router.openRoute("GET", "/oauth/v2/authorization", request -> page(request, "Sign in to LinkedIn"));
        router.openRoute("POST", "/oauth/v2/authorization", this::linkedInAuthorize);
        router.openRoute("GET", "/oauth/v2/accessToken", this::linkedInToken);
    }

    private void me(AppRequest request) throws IOException {
        JsonObject me = request.signedIn().deepCopy();
        me.remove("password");
        me.remove("ref_id");
        me.addProperty("unread_messages_count", ChatRoutes.unread(request.store, me.get("id").getAsLong()));
        JsonObject consent = request.store.find("consents", "user_id", me.get("id").getAsString());
        if (consent != null) {
            me.add("consent", consent.get("consent"));
        }
        request.send(me);
    }

    /** The user logged in: its row with its access_token, made at its first login; a deleted account is gone (404). */
    private static void sendLoggedIn(AppRequest request, JsonObject user) throws IOException {
        if (user.has("deactivated")) {
            throw new AppRequest.Failure(404, "This account was deleted");
        }
        if (!user.has("access_token")) {
            user.addProperty("access_token", "token-" + UUID.randomUUID());
        }
        JsonObject logged = user.deepCopy();
        logged.remove("password");
        logged.remove("ref_id");
        request.send(logged);
    }

    private static JsonObject userByEmail(AppRequest request, String email) {
        for (JsonElement row : request.store.table("users")) {
            JsonElement stored = row.getAsJsonObject().get("email");
            if (stored != null && email != null && stored.getAsString().equalsIgnoreCase(email.trim())) {
                return row.getAsJsonObject();
            }
        }
        return null;
    }

    private static String field(JsonObject body, String name) {
        return body.has(name) && !body.get(name).isJsonNull() ? body.get(name).getAsString() : "";
    }

    private void login(AppRequest request) throws IOException {
        JsonObject body = Exchanges.json(request.exchange);
        JsonObject user = userByEmail(request, field(body, "email"));
        if (user == null) {
            throw new AppRequest.Failure(404, "No account for this email");
        }
        if (!user.has("password") || !user.get("password").getAsString().equals(field(body, "password"))) {
            throw new AppRequest.Failure(400, "Wrong password");
        }
        sendLoggedIn(request, user);
    }

    private void email(AppRequest request) throws IOException {
        JsonObject user = userByEmail(request, request.query("email"));
        if (user == null) {
            throw new AppRequest.Failure(404, "No account for this email");
        }
        JsonObject found = new JsonObject();
        found.add("first_name", user.get("first_name"));
        request.send(found);
    }

    private void account(AppRequest request) throws IOException {
        JsonObject body = Exchanges.json(request.exchange);
        JsonObject user = userByEmail(request, field(body, "email"));
        if (user == null || !user.has("ref_id") || !user.get("ref_id").getAsString().equals(field(body, "ref_id"))) {
            throw new AppRequest.Failure(404, "No account with this email and badge id");
        }
        if (field(body, "password").length() < 6) {
            throw new AppRequest.Failure(400, "The password needs 6 characters or more");
        }
        user.addProperty("password", field(body, "password"));
        request.send(message("Account created"));
    }

    /** Mails the account of the posted email; the mail's text is the user's field of that name. */
    private void mail(AppRequest request, String subject, String text) throws IOException {
        String email = field(Exchanges.json(request.exchange), "email");
        JsonObject user = userByEmail(request, email);
        if (user == null || (text != null && !user.has(text))) {
            throw new AppRequest.Failure(404, "No account for this email");
        }
        JsonObject mail = new JsonObject();
        mail.add("to", user.get("email"));
        mail.addProperty("subject", subject);
        if (text != null) {
            mail.add("text", user.get(text));
        }
        request.store.table("mails").add(mail);
        request.send(message("Sent to " + email));
    }

    private static JsonObject message(String text) {
        JsonObject message = new JsonObject();
        message.addProperty("message", text);
        return message;
    }

    private void refid(AppRequest request) throws IOException {
        JsonObject body = Exchanges.json(request.exchange);
        JsonObject user = request.store.find("users", "ref_id", field(body, "ref_id"));
        String email = field(body, "email");
        if (user == null || (!email.isEmpty() && user != userByEmail(request, email))) {
            throw new AppRequest.Failure(404, "Unknown badge id or email");
        }
        JsonObject registration = new JsonObject();
        registration.addProperty("registration_id", "reg-" + UUID.randomUUID());
        registration.add("user_id", user.get("id"));
        registration.addProperty("access_token", "temp-" + UUID.randomUUID());
        request.store.table("registrations").add(registration);
        JsonObject temporary = AppStore.thing(user);
        temporary.add("registration_id", registration.get("registration_id"));
        temporary.add("access_token", registration.get("access_token"));
        request.send(temporary);
    }

    /** The registration of the id, removed: its user (404 when it is unknown). */
    private static JsonObject endRegistration(AppRequest request, String registrationId) {
        JsonObject registration = request.store.find("registrations", "registration_id", registrationId);
        if (registration == null) {
            throw new AppRequest.Failure(404, "Unknown registration");
        }
        request.store.table("registrations").remove(registration);
        return request.store.find("users", "id", registration.get("user_id").getAsString());
    }

    private void skip(AppRequest request) throws IOException {
        JsonObject registration = request.store.find("registrations", "registration_id",
                field(Exchanges.json(request.exchange), "user_registration_id"));
        if (registration == null || !registration.get("access_token").getAsString()
                .equals(request.exchange.getRequestHeaders().getFirst("X-Authorization"))) {
            throw new AppRequest.Failure(404, "Unknown registration");
        }
        sendLoggedIn(request, endRegistration(request, registration.get("registration_id").getAsString()));
    }

    /** The provider's account id that the token in the header names (a row of the token table). */
    private static String account(AppRequest request, String tokens, String header, String field) {
        JsonObject token = request.store.find(tokens, "token", String.valueOf(request.exchange.getRequestHeaders().getFirst(header)));
        if (token == null) {
            throw new AppRequest.Failure(400, "The sign-in provider does not know this token");
        }
        return token.get(field).getAsString();
    }

    /** Logs in the user linked to the provider's account, or links it to the registration's user. */
    private void social(AppRequest request, String field, String accountId) throws IOException {
        String registrationId = field(Exchanges.json(request.exchange), "user_registration_id");
        JsonObject user;
        if (registrationId.isEmpty()) {
            user = request.store.find("users", field, accountId);
            if (user == null) {
                throw new AppRequest.Failure(404, "No account is linked to this sign-in");
            }
        } else {
            user = endRegistration(request, registrationId);
            user.addProperty(field, accountId);
        }
        sendLoggedIn(request, user);
    }

    private static String setting(AppRequest request, String key) {
        return request.store.object("config").getAsJsonObject("sso_settings").get(key).getAsString()
                .replace("{server}", "http://" + request.exchange.getRequestHeaders().getFirst("Host"));
    }

    private void ssoLoginInfo(AppRequest request) throws IOException {
        JsonObject samlRequest = new JsonObject();
        samlRequest.addProperty("id", "saml-" + UUID.randomUUID());
        request.store.table("sso_requests").add(samlRequest);
        JsonObject params = new JsonObject();
        params.add("SAMLRequest", samlRequest.get("id"));
        JsonObject info = new JsonObject();
        info.add("sso_identity_query_params", params);
        info.add("sso_identity_query_headers", new JsonObject());
        request.send(info);
    }

    private void ssoLogin(AppRequest request) throws IOException {
        JsonObject body = Exchanges.json(request.exchange);
        if (!setting(request, "sso_idp_name").equals(field(body, "idp_name"))) {
            throw new AppRequest.Failure(404, "Unknown identity provider");
        }
        JsonObject data = body.getAsJsonObject("data");
        JsonObject user;
        if ("saml".equals(field(body, "protocol"))) {
            JsonObject assertion = request.store.find("sso_assertions", "thing_id", field(data, "thing_id"));
            if (assertion == null) {
                throw new AppRequest.Failure(400, "Unknown SAML assertion");
            }
            request.store.table("sso_assertions").remove(assertion);
            user = request.store.find("users", "id", assertion.get("user_id").getAsString());
        } else {
            user = userByEmail(request, field(data, "username"));
            if (user == null || !user.has("password") || !user.get("password").getAsString().equals(field(data, "password"))) {
                throw new AppRequest.Failure(400, "Wrong username or password");
            }
        }
        sendLoggedIn(request, user);
    }

    /** A provider's login page: a form for an email and a password, posted back to the same URL. */
    private void page(AppRequest request, String title) throws IOException {
        String html = "<html><body><h1>" + title + "</h1><form method=\"post\" action=\"" + request.exchange.getRequestURI()
                + "\"><input name=\"email\"><input name=\"password\" type=\"password\">"
                + "<button name=\"action\" value=\"login\">Log in</button><button name=\"action\" value=\"cancel\">Cancel</button>"
                + "</form></body></html>";
        Exchanges.send(request.exchange, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
    }

    private static void redirect(AppRequest request, String url) throws IOException {
        request.exchange.getResponseHeaders().set("Location", url);
        request.exchange.sendResponseHeaders(302, -1);
        request.exchange.close();
    }

    /** The account of the form's email and password in the table, or null (also when cancelled). */
    private static JsonObject signIn(AppRequest request, Map<String, String> form, String table) {
        for (JsonElement row : request.store.table(table)) {
            JsonObject account = row.getAsJsonObject();
            if ("login".equals(form.get("action")) && account.has("email") && account.get("email").getAsString().equalsIgnoreCase(String.valueOf(form.get("email")))
                    && account.has("password") && account.get("password").getAsString().equals(form.get("password"))) {
                return account;
            }
        }
        return null;
    }

    private void idpLogin(AppRequest request) throws IOException {
        JsonObject samlRequest = request.store.find("sso_requests", "id", String.valueOf(request.query("SAMLRequest")));
        if (samlRequest == null) {
            throw new AppRequest.Failure(400, "Unknown SAML request");
        }
        request.store.table("sso_requests").remove(samlRequest);
        JsonObject user = signIn(request, Exchanges.form(request.exchange), "users");
        if (user == null) {
            redirect(request, setting(request, "sso_callback_url") + "?error=access_denied");
            return;
        }
        JsonObject assertion = new JsonObject();
        assertion.addProperty("thing_id", "assertion-" + UUID.randomUUID());
        assertion.add("user_id", user.get("id"));
        request.store.table("sso_assertions").add(assertion);
        redirect(request, setting(request, "sso_callback_url") + "?thing_id=" + assertion.get("thing_id").getAsString());
    }

    private void linkedInAuthorize(AppRequest request) throws IOException {
        String redirectUri = request.query("redirect_uri");
        if (redirectUri == null || request.query("client_id") == null) {
            throw new AppRequest.Failure(400, "redirect_uri and client_id are needed");
        }
        JsonObject account = signIn(request, Exchanges.form(request.exchange), "linkedin_accounts");
        if (account == null) {
            redirect(request, redirectUri + "?error=user_cancelled_login");
            return;
        }
        JsonObject code = new JsonObject();
        code.addProperty("code", "code-" + UUID.randomUUID());
        code.add("linkedin_id", account.get("linkedin_id"));
        code.addProperty("redirect_uri", redirectUri);
        request.store.table("linkedin_codes").add(code);
        redirect(request, redirectUri + "?code=" + URLEncoder.encode(code.get("code").getAsString(), StandardCharsets.UTF_8));
    }

    private void linkedInToken(AppRequest request) throws IOException {
        JsonObject code = request.store.find("linkedin_codes", "code", String.valueOf(request.query("code")));
        if (code == null || !code.get("redirect_uri").getAsString().equals(request.query("redirect_uri"))) {
            JsonObject error = new JsonObject();
            error.addProperty("error", "invalid_grant");
            Exchanges.send(request.exchange, 400, error);
            return;
        }
        request.store.table("linkedin_codes").remove(code);
        JsonObject token = new JsonObject();
        token.addProperty("token", "li-token-" + UUID.randomUUID());
        token.add("linkedin_id", code.get("linkedin_id"));
        request.store.table("linkedin_tokens").add(token);
        JsonObject answer = new JsonObject();
        answer.add("access_token", token.get("token"));
        answer.addProperty("expires_in", 5184000);
        request.sendJson(answer);
    }
}
