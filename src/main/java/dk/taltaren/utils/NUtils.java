/*
 * Runs a callback on the main thread after a delay.
 */
package dk.taltaren.utils;

import android.app.Activity;
import android.os.Handler;

import dk.taltaren.interfaces.NCallbackListener;

public class NUtils
{
    /**
     * Calls the listener on the activity's main thread after delayMs.
     */
    public static void performTaskDelayWithCallbackInMainThread(Activity activity, int delayMs, final NCallbackListener listener)
    {
        // A Handler on the activity's main looper queues the runnable, so the listener runs on the
        // UI thread whichever thread calls this; delayMs counts from the call.
        new Handler(activity.getMainLooper()).postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                listener.onCallback();
            }
        }, delayMs);
    }
}
