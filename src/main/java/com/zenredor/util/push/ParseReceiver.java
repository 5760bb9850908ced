/*
 * Handles Parse push broadcasts by reading the JSON in the "com.parse.Data" extra and posting a
 * system notification. The "type" field inside "extra" sorts a push as chat or match and sets the
 * type and user id passed to NotificationBuilder. A chat push also sends a local
 * "UPDATE_CHAT_LIST" broadcast so that in-app listeners can refresh. The "action_needed_meetings"
 * count switches the menu's meeting indicator through a static MenuFragment call. When parsing
 * fails before "extra" is read, the method returns without notifying.
 */
package com.zenredor.util.push;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenredor.R;
import com.zenredor.menu.MenuFragment;
import com.zenredor.util.Constants;

import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.parser.NJSONObject;

import org.json.JSONException;

public class ParseReceiver extends BroadcastReceiver {
    private static final String TAG = ParseReceiver.class.getSimpleName();

    public ParseReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Bundle extras = intent.getExtras();

        NJSONObject jsonObject = null;
        NJSONObject extra = null;
        // These defaults of BUNDLE_TYPE_EMPTY and -1 stay when the type is neither chat nor match.
        int notificationType = Constants.BUNDLE_TYPE_EMPTY;
        long otherUserId = -1;
        try {
            // A JSONException here, or while reading "extra", leaves extra null and returns from
            // the catch; one raised after extra is assigned, e.g. while reading "type", falls
            // through with the default type and id.
            jsonObject = new NJSONObject(extras.getString("com.parse.Data"));
            extra = jsonObject.getJSONObject("extra");
            String type = extra.getString("type");

            if(type != null && type.equalsIgnoreCase("chat")) {
                notificationType = Constants.BUNDLE_TYPE_CHAT;
                // For chat pushes otherUserId carries the sender's user id, or -1 when it is absent.
                otherUserId = extra.optInt("from_user_id", -1);
                Intent localIntent = new Intent("UPDATE_CHAT_LIST");
                // Broadcasts the Intent to receivers in this app.
                LocalBroadcastManager.getInstance(context).sendBroadcast(localIntent);

            } else if(type != null && type.equalsIgnoreCase("match")) {
                notificationType = Constants.BUNDLE_TYPE_MATCH;
                // Match pushes carry the id of the matching user instead of a sender id.
                otherUserId = extra.optInt("matcher_frontend_user_id", -1);
                notificationType = Constants.BUNDLE_TYPE_MATCH;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            if (extra == null) {
                return;
            }
        }

        NLog.i("parse push json: " + jsonObject.toString());

        // A missing "alert" passes null text to the builder.
        String alert = jsonObject.optString("alert", null);
        int count = extra.optInt("unread_count", 0);

        int actionNeededMeetingCount = extra.optInt("action_needed_meetings", 0);

        // The sender id is used as the notification id, so a new push from the same sender
        // replaces the earlier notification; pushes without "from_user_id" all share 1002 and
        // replace one another.
        int notificationNo = extra.optInt("from_user_id", 1002);
        // Any positive count turns the indicator on; zero or a missing field turns it off.
        if(actionNeededMeetingCount > 0) {
            MenuFragment.toggleMeetingIndicator(true);
        } else {
            MenuFragment.toggleMeetingIndicator(false);
        }

        NotificationBuilder nb = new NotificationBuilder();

        // The title is the app name, the body is the alert text, and the unread count and other
        // user's id are passed through.
        Notification notification = nb.buildNotification(
                context,
                notificationType,
                context.getResources().getString(R.string.app_name),
                alert,
                null,
                count,
                otherUserId,
                null);

        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        notificationManager.notify(notificationNo, notification);
    }

}
