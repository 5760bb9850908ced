package dk.taltaren.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

public class NAndroidIntents
{
    /**
     * Opens a mail app with the fields filled in. Without a chooser title the mail app is started
     * directly, which throws ActivityNotFoundException when there is none.
     */
    public static void sendMail(Context context, String to, String subject, String body, String chooserTitle)
    {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", to, null));
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{to});
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        intent.putExtra(Intent.EXTRA_TEXT, body);
        if (chooserTitle != null)
            intent = Intent.createChooser(intent, chooserTitle);
        if (!(context instanceof Activity))
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
