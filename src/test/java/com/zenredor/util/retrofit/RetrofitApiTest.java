/*
 * Executes real calls from the app's Retrofit clients against the shared StubServer and inspects
 * the request each call produced. The first test checks which token headers the client adds for a
 * logged-in user, for a token kept only in shared preferences, and for nobody, and that the config
 * call carries neither header. The second test checks the side effects of failing answers: a 401
 * for a logged-in user posts an ObsoleteTokenEvent, and a 403 posts a ForbiddenEvent on the
 * default EventBus. The test collects these events through its @Subscribe methods. With no active
 * network, a call throws NoInternetException.
 */
package com.zenredor.util.retrofit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;

import com.google.gson.Gson;
import com.zenredor.App;
import com.zenredor.eventbus.ForbiddenEvent;
import com.zenredor.eventbus.ObsoleteTokenEvent;
import com.zenredor.util.retrofit.models.UserLogged;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;
import okhttp3.ResponseBody;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import retrofit2.Call;
import retrofit2.Response;
import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class RetrofitApiTest {

    /**
     * Holds events in the order EventBus delivered them; the second test depends on that order.
     */
    private final List<Object> events = new ArrayList<>();
    private String translationUrl;

    @Subscribe
    public void on(ForbiddenEvent event) {
        events.add(event);
    }

    @Subscribe
    public void on(ObsoleteTokenEvent event) {
        events.add(event);
    }

    @BeforeClass
    public static void startServer() throws Exception {
        // Before the app is made: its URLs read zenredor.server.
        StubServer.shared();
    }

    @Before
    public void setUp() throws Exception {
        StubServer.shared().reset();
        // The translation download takes a whole URL. It is built here from the app's template
        // with the <locale> placeholder filled in, and it serves as the versioned call whose
        // headers are checked.
        translationUrl = App.getInstance().WEBSERVICE_TRANSLATION_URL.replace("<locale>", "en-us");
        // Registering makes both @Subscribe methods receive events. EventBus.getDefault() outlives
        // each test, so tearDown must undo the registration.
        EventBus.getDefault().register(this);
    }

    @After
    public void tearDown() {
        EventBus.getDefault().unregister(this);
        // Clears the logged-in user so the next test does not start with this user's token.
        App.getInstance().setUser(null);
    }

    /**
     * Executes synchronously and insists on a 200. It returns the request from the raw response,
     * which is the request as finally sent, after the client's interceptors have added their
     * headers.
     */
    private static Request sent(Call<?> call) throws Exception {
        Response<?> response = call.execute();
        assertEquals(200, response.code());
        return response.raw().request();
    }

    /**
     * A plain Gson parses the user, so only the id and the access token are set.
     */
    private void logIn(String token) {
        App.getInstance().setUser(new Gson().fromJson("{\"id\": 1, \"access_token\": \"" + token + "\"}", UserLogged.class));
    }

    @Test
    public void sendsTheUsersTokenElseTheStoredTokenAndTheAppTokenAndNoneForTheConfig() throws Exception {
        ApiEndpoints api = RetrofitApi.getInstance().getApiInterface();
        // With no user and no stored token, the client sends only the app's Authorization header
        // and no X-Authorization.
        Request request = sent(api.downloadFileNonStreaming(translationUrl));
        assertNull(request.header("X-Authorization"));
        assertEquals("zenredor-app-token", request.header("Authorization"));

        // commit writes the token to shared preferences at once, before the next request is built.
        // The client then sends it as X-Authorization while keeping the app's Authorization
        // header.
        App.getInstance().getSharedPrefs().edit().putString("ACCESS_TOKEN", "token-ben").commit();
        request = sent(api.downloadFileNonStreaming(translationUrl));
        assertEquals("token-ben", request.header("X-Authorization"));
        assertEquals("zenredor-app-token", request.header("Authorization"));

        // A logged-in user's token takes precedence over the stored one, and the app's
        // Authorization header is then left out.
        logIn("token-anna");
        request = sent(api.downloadFileNonStreaming(translationUrl));
        assertEquals("token-anna", request.header("X-Authorization"));
        assertNull(request.header("Authorization"));

        // The non-versioned config call goes out with neither header, even while a user is logged
        // in.
        request = sent(RetrofitApi.getInstance().getNonVersionedApiInterface().getConfig());
        assertTrue(request.url().toString().endsWith("/config"));
        assertNull(request.header("X-Authorization"));
        assertNull(request.header("Authorization"));
    }

    @Test
    public void anUnknownTokenLogsOutAForbiddenCallAlertsAndOfflineCallsFail() throws Exception {
        // The server rejects this token with 401. The test later expects that to have posted the
        // ObsoleteTokenEvent, which must be the first event.
        logIn("token-of-a-deleted-user");
        Response<ResponseBody> obsolete = RetrofitApi.getInstance().getApiInterface().downloadFileNonStreaming(translationUrl).execute();
        assertEquals(401, obsolete.code());
        App.getInstance().setUser(null);
        // An Authorization header that the caller sets is kept: here another application's token.
        Request otherApp = new Request.Builder().url(translationUrl).header("Authorization", "another-app").build();
        // Going through the call factory sends a hand-built request with the same OkHttp client,
        // interceptors included, so the caller's own Authorization header reaches the server and
        // draws a 403.
        assertEquals(403, RetrofitApi.getInstance().getRetrofit().callFactory().newCall(otherApp).execute().code());
        // Runs everything the main looper has queued, so events delivered there are counted before
        // the assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, events.size());
        assertTrue(events.get(0) instanceof ObsoleteTokenEvent);
        assertTrue(events.get(1) instanceof ForbiddenEvent);

        ConnectivityManager connectivity = (ConnectivityManager) App.getInstance().getSystemService(Context.CONNECTIVITY_SERVICE);
        // The Robolectric shadow now reports no active network, and execute is expected to throw
        // NoInternetException.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        assertThrows(NoInternetException.class, () -> RetrofitApi.getInstance().getNonVersionedApiInterface().getConfig().execute());
    }
}
