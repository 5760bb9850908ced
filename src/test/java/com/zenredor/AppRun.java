package com.zenredor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.EditText;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import com.facebook.AccessToken;
import com.facebook.AccessTokenSource;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginClient;
import com.facebook.login.LoginFragment;

import com.zenredor.util.Properties;
import com.zenredor.util.TutorialManager;
import com.zenredor.util.retrofit.RetrofitApi;

/**
 * Runs the app as the system would under Robolectric: starts an activity, lets the app's network
 * work and main-thread callbacks run, and follows the activities it starts.
 */
public final class AppRun {

    private AppRun() {
    }

    private static final List<ActivityController<?>> opened = new ArrayList<>();

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }

    /**
     * Destroys the activities opened so far, as the system does when their task ends, so that they and
     * their fragments leave the event bus, which outlives a test (call it after each test); forgets
     * Facebook's current token, which the SDK keeps in a static that outlives a test too. First the app's
     * calls to the server come back and are handled, so that no answer lands in the next test.
     */
    public static void closeAll() {
        try {
            settle();
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
        for (ActivityController<?> controller : opened) {
            controller.pause().stop().destroy();
        }
        opened.clear();
        if (FacebookSdk.isInitialized()) {
            AccessToken.setCurrentAccessToken(null);
        }
    }

    /** Runs the main looper until an activity is started (20 s at most); its intent. */
    public static Intent nextStarted(Activity from) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent started = shadowOf(from).getNextStartedActivity();
            if (started != null) {
                return started;
            }
            Thread.sleep(10);
        }
        throw new AssertionError(from.getClass().getSimpleName() + " started no activity");
    }

    /** Launches the app as the launcher icon does; the screen that LauncherMainActivity opens. */
    public static Activity start() throws Exception {
        return start(new Intent(App.getInstance(), LauncherMainActivity.class));
    }

    /** Launches the app with this intent, as a push or a link does: its extras and data go on to the screen opened. */
    public static Activity start(Intent launch) throws Exception {
        return open(nextStarted(open(launch)));
    }

    /**
     * Launches the app as a white-label build (its resource grip_is_app_white_label true): the flag is
     * set once the launcher has read the resources, before the server's config reaches it.
     */
    public static Activity startWhiteLabel() throws Exception {
        ActivityController<LauncherMainActivity> launcher = Robolectric.buildActivity(LauncherMainActivity.class).create();
        opened.add(launcher);
        Properties.getInstance().IS_APP_WHITE_LABEL = true;
        return open(nextStarted(launcher.start().postCreate(null).resume().visible().get()));
    }

    /**
     * As a browser does for the user of a web page with a form: loads the page, posts the fields
     * (url-encoded, e.g. "email=a%40b.c&action=login") to the form's action; where the page then
     * redirects to.
     */
    public static String submitForm(String pageUrl, String fields) throws IOException {
        String page = new String(new URL(pageUrl).openStream().readAllBytes(), StandardCharsets.UTF_8);
        Matcher action = Pattern.compile("action=\"([^\"]+)\"").matcher(page);
        if (!action.find()) {
            throw new AssertionError("no form on " + pageUrl);
        }
        HttpURLConnection post = (HttpURLConnection) new URL(new URL(pageUrl), action.group(1)).openConnection();
        post.setInstanceFollowRedirects(false);
        post.setDoOutput(true);
        post.getOutputStream().write(fields.getBytes(StandardCharsets.UTF_8));
        if (post.getResponseCode() != 302) {
            throw new AssertionError(post.getResponseCode() + " from " + post.getURL() + new String(post.getErrorStream().readAllBytes()));
        }
        return post.getHeaderField("Location");
    }

    /**
     * Facebook's login screen, which the activity started, answers as Facebook does for the account of
     * the token: the Facebook SDK's callback gets the token of the run.
     */
    public static void answerFacebookLogin(Activity activity, String token) {
        ShadowActivity.IntentForResult login = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).getNextStartedActivity();
        LoginClient.Request request = login.intent.getBundleExtra(LoginFragment.REQUEST_KEY).getParcelable(LoginFragment.EXTRA_REQUEST);
        AccessToken accessToken = new AccessToken(token, request.getApplicationId(), "facebook-user", request.getPermissions(),
                null, null, AccessTokenSource.FACEBOOK_APPLICATION_WEB, null, null, null);
        shadowOf(activity).receiveResult(login.intent, Activity.RESULT_OK,
                new Intent().putExtra(LoginFragment.RESULT_KEY, LoginClient.Result.Companion.createTokenResult(request, accessToken)));
    }

    /**
     * Starts the app with the stored session of the server's user whose token this is, as after a log-in
     * (signIn); the main screen.
     */
    public static MainFragmentActivity startSignedIn(String accessToken) throws Exception {
        signIn(accessToken);
        return (MainFragmentActivity) start();
    }

    /**
     * Stores the session of the server's user whose token this is, as a log-in does: the user that the
     * server's GET me answers with its token, and its current container as the login's join stores it;
     * it replaces the session stored before. The tutorial's cards were swiped through on this phone before.
     */
    public static void signIn(String accessToken) throws Exception {
        App.getInstance().setUser(null);
        App.getInstance().getSharedPrefs().edit().putString("ACCESS_TOKEN", accessToken).commit();
        TutorialManager.setTutorialSeen(App.getInstance());
        App.getInstance().setUser(RetrofitApi.getInstance().getApiInterface().getMeCall().execute().body().data);
        App.data.setContainer(RetrofitApi.getInstance().getApiInterface()
                .getContainerJoined(App.getInstance().getLoggedInUser().getCurrentContainerId()).execute().body().data);
        App.getInstance().saveDataAsync();
    }

    /** Runs the main looper until the condition holds (20 s at most), as the app's network work ends. */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 2000; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("the app did not get there");
    }

    /** Runs the main looper until the app's calls to the server have come back and been handled (20 s at most). */
    public static void settle() throws InterruptedException {
        Dispatcher calls = ((OkHttpClient) RetrofitApi.getInstance().getRetrofit().callFactory()).dispatcher();
        until(() -> calls.runningCallsCount() == 0);
        until(() -> calls.runningCallsCount() == 0);
    }

    /**
     * Taps the view as a user does, scrolled into its screen first (it must be shown, have a width and a
     * height on screen, take taps and have no other view that takes taps drawn over its middle), one tap
     * a frame (ButterKnife's click listeners drop a second one).
     */
    public static void tap(View view) {
        if (!view.isShown() || view.getWidth() == 0 || view.getHeight() == 0 || !view.isClickable() || !view.isEnabled()) {
            throw new AssertionError("A user can't tap " + view);
        }
        View root = view.getRootView();
        view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
        rest(root);
        if (!onTop(view)) {
            throw new AssertionError("A user can't tap " + view + ": it is off screen or another view is over it");
        }
        view.performClick();
        rest(root);
    }

    /**
     * Draws frames while a page of the window scrolls in or a view is animated in or out (a screen closed
     * a moment ago), as a device does, until they are at rest.
     */
    private static void rest(View root) {
        Canvas frame = new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888));
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < 40 && moving(root); i++) {
            root.draw(frame);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
        }
    }

    /** Whether a page of the view or of a view inside it is between two places, or a view's animation runs to an end. */
    private static boolean moving(View view) {
        Animation animation = view.getAnimation();
        if (view instanceof ViewPager && view.getScrollX() != ((ViewPager) view).getCurrentItem() * view.getWidth()
                || animation != null && animation.getRepeatCount() != Animation.INFINITE && !animation.hasEnded()) {
            return true;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (moving(((ViewGroup) view).getChildAt(i))) {
                return true;
            }
        }
        return false;
    }

    /** Whether a touch on the middle of the view's part on screen reaches the view or a view inside it. */
    private static boolean onTop(View view) {
        Rect shown = new Rect();
        View top = view.getGlobalVisibleRect(shown) ? touched(view.getRootView(), shown.centerX(), shown.centerY()) : null;
        while (top != view && top != null) {
            top = top.getParent() instanceof View ? (View) top.getParent() : null;
        }
        return top != null;
    }

    /** The topmost view that takes taps at the point of the window, as a touch there finds it. */
    private static View touched(View view, int x, int y) {
        int[] at = new int[2];
        view.getLocationInWindow(at);
        if (view.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + view.getWidth() || y >= at[1] + view.getHeight()) {
            return null;
        }
        if (view instanceof ViewGroup) {
            List<View> children = new ArrayList<>();
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                children.add(0, ((ViewGroup) view).getChildAt(i));
            }
            children.sort((a, b) -> Float.compare(b.getZ(), a.getZ()));
            for (View child : children) {
                View hit = touched(child, x, y);
                if (hit != null) {
                    return hit;
                }
            }
        }
        return view.isClickable() || view.isLongClickable() ? view : null;
    }

    /** The row of the list on screen that shows the text. */
    public static View row(ViewGroup list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAt(i);
            }
        }
        throw new AssertionError("No row shows " + text + ": " + texts(list));
    }

    /** As until, and the app's clock runs on, so that frames lay out what changed (a list's rows). */
    public static void untilDrawn(BooleanSupplier condition) throws InterruptedException {
        until(() -> {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            return condition.getAsBoolean();
        });
    }

    /** The texts that the screen shows, in the order of its views (an empty field: its hint). */
    public static List<String> texts(View view) {
        List<String> texts = new ArrayList<>();
        if (view.getVisibility() != View.VISIBLE) {
            return texts;
        }
        if (view instanceof TextView) {
            CharSequence text = ((TextView) view).getText();
            if (view instanceof EditText && text.length() == 0) {
                text = ((EditText) view).getHint();
            }
            if (text != null && text.length() > 0) {
                texts.add(text.toString());
            }
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return texts;
    }
}
