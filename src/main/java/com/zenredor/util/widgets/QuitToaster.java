package com.zenredor.util.widgets;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenredor.R;

/**
 * Back on the app's first screen: the first press tells that a second one leaves, a second press
 * within QUIT_INTERVAL_MS goes to the home screen.
 */
public class QuitToaster {

    static final long QUIT_INTERVAL_MS = 2000;

    private static QuitToaster instance;
    private long lastBackClick;

    public static QuitToaster getInstance() {
        if (instance == null) {
            instance = new QuitToaster();
        }
        return instance;
    }

    public void onBackClicked(Context context) {
        long now = System.currentTimeMillis();
        if (now - lastBackClick <= QUIT_INTERVAL_MS) {
            lastBackClick = 0;
            context.startActivity(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        } else {
            lastBackClick = now;
            Toast.makeText(context, R.string.quit_toaster_message, Toast.LENGTH_SHORT).show();
        }
    }
}
