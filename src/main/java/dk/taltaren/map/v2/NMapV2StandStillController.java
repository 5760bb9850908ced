/*
 * Polls the map's camera on the activity's main looper until two readings in a row match, then
 * calls the listener once. A static counter makes each new start invalidate any earlier polling
 * chain.
 */
package dk.taltaren.map.v2;

import android.app.Activity;
import android.os.Handler;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;

/**
 * Tells a listener once the map's camera has stopped moving: it compares the camera position every
 * CHECK_INTERVAL_MS. Starting a new sequence ends the one before.
 */
public class NMapV2StandStillController
{
    public interface NMapV2StandStillListener
    {
        void onMapStandingStill();
    }

    static final int CHECK_INTERVAL_MS = 300;
    private static int currentSequence;

    public static void startStandStillSequence(final GoogleMap map, final Activity activity, final NMapV2StandStillListener listener)
    {
        if (map == null || activity == null)
            return;
        // Each start takes a new number. An older runnable sees the mismatch on its next tick and
        // stops without calling its listener.
        final int sequence = ++currentSequence;
        final Handler handler = new Handler(activity.getMainLooper());
        handler.postDelayed(new Runnable()
        {
            // Read when the runnable is created, so the first check compares with the position at
            // the start call. If the camera stops at 500 ms, the check at 600 ms still sees a
            // change since 300 ms, and the check at 900 ms reports stillness.
            private CameraPosition last = map.getCameraPosition();

            @Override
            public void run()
            {
                // A finishing activity also ends the chain without a callback.
                if (sequence != currentSequence || activity.isFinishing())
                    return;
                CameraPosition now = map.getCameraPosition();
                if (now.equals(last))
                {
                    listener.onMapStandingStill();
                }
                else
                {
                    last = now;
                    handler.postDelayed(this, CHECK_INTERVAL_MS);
                }
            }
        }, CHECK_INTERVAL_MS);
    }
}
