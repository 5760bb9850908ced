/*
 * Shows a toast with the given text at once, for either the long or the short system duration.
 */
package dk.taltaren.utils;

import android.content.Context;
import android.widget.Toast;

public class NToast
{
    public static void execute(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_LONG).show();
    }

    public static void executeShort(Context context, String text)
    {
        Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
    }
}
