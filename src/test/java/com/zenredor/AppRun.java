package com.zenredor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;

/**
 * Runs the app as the system would under Robolectric: starts an activity, lets the app's network
 * work and main-thread callbacks run, and follows the activities it starts.
 */
public final class AppRun {

    private AppRun() {
    }

    /** Creates, starts and resumes the activity that the intent names. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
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
        return open(nextStarted(Robolectric.buildActivity(LauncherMainActivity.class).setup().get()));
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
