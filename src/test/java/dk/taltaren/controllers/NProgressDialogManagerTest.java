/*
 * Shows an NProgressDialogManager's dialog over a bare activity and checks that the dialog reads
 * Loading, and that auto-cancel closes it after the timer given to the constructor.
 */
package dk.taltaren.controllers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class NProgressDialogManagerTest
{
    @Test
    public void showsLoadingDialogAndAutoCancelsItAfterItsTimer() throws Exception
    {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        NProgressDialogManager manager = new NProgressDialogManager(true, 200);
        manager.setAutoCancel(true);

        manager.showProgress(activity);
        assertTrue(manager.isShowing());
        ProgressDialog dialog = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals("Loading", shadowOf(dialog).getMessage().toString());

        // Waits 600 ms of real time, three times the 200 passed to the constructor. It then runs
        // the main looper's queued work before checking that the dialog is gone.
        Thread.sleep(600);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(manager.isShowing());
    }
}
