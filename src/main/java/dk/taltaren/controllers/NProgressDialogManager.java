/*
 * Shows one Android progress dialog at a time over an activity, built from title, text, cancel
 * flags and an optional auto-dismiss delay kept in instance fields. showProgress first dismisses
 * any earlier dialog and this instance's timer. It then builds a new ProgressDialog from the
 * current settings and attaches an optional cancel listener. When autoCancel is on, it also
 * schedules a Timer task that dismisses the dialog after autoCancelTimerMs. The dialog reference
 * is static and shared across instances, while the timer and settings belong to each instance, so
 * settings must be set before showProgress to take effect.
 */
package dk.taltaren.controllers;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;

import dk.taltaren.utils.NLog;

import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

public class NProgressDialogManager
{
    private String TAG = NProgressDialogManager.class.getName();



    private static NProgressDialogManager instance;
    private boolean cancelable = true;
    private boolean autoCancel = false;
    private boolean canceledOnTouchOutside = false;
    /**
     * Default auto-dismiss delay; it is used only while autoCancel is true.
     */
    private int autoCancelTimerMs = 30000;
    private String loadingTitle = "";
    private String loadingText = "Loading";
    private Timer timer;
    /**
     * Static, so every instance shares one dialog; each show dismisses the previous dialog
     * before replacing this reference.
     */
    private static ProgressDialog progressDialog;

    public NProgressDialogManager()
    {
    }

    /**
     * autoCancel stays false here, so the given delay has no effect until setAutoCancel(true) is
     * called.
     */
    public NProgressDialogManager(boolean cancelable, int autoCancelTimerMs)
    {
        this.cancelable = cancelable;
        this.autoCancelTimerMs = autoCancelTimerMs;
    }

    /**
     * Lazily creates one shared instance without synchronization; the public constructors still
     * allow separate instances with their own settings.
     */
    public static NProgressDialogManager getInstance()
    {
        if(instance == null)
        {
            instance = new NProgressDialogManager();
        }
        return instance;
    }

    public boolean isCancelable()
    {
        return cancelable;
    }

    public void setCancelable(boolean cancelable)
    {
        this.cancelable = cancelable;
    }

    public boolean isAutoCancel()
    {
        return autoCancel;
    }

    public void setAutoCancel(boolean autoCancel)
    {
        this.autoCancel = autoCancel;
    }

    public int getAutoCancelTimerMs()
    {
        return autoCancelTimerMs;
    }

    public void setAutoCancelTimerMs(int autoCancelTimerMs)
    {
        this.autoCancelTimerMs = autoCancelTimerMs;
    }

    public String getLoadingTitle()
    {
        return loadingTitle;
    }

    public void setLoadingTitle(String loadingTitle)
    {
        this.loadingTitle = loadingTitle;
    }

    public String getLoadingText()
    {
        return loadingText;
    }

    public void setLoadingText(String loadingText)
    {
        this.loadingText = loadingText;
    }

    /**
     * A null cancelListener is skipped, so the dialog then has no cancel listener.
     */
    public void showProgress(Activity activity, DialogInterface.OnCancelListener cancelListener)
    {
        showProgress(activity, true, cancelListener);
    }

    public void showProgress(Activity activity)
    {
        showProgress(activity, false, null);
    }

    /**
     * The setCancelListener flag is not read; only a non-null cancelListener decides whether a
     * listener is attached.
     */
    private void showProgress(Activity activity, boolean setCancelListener, DialogInterface.OnCancelListener cancelListener)
    {
        if(activity == null)
        {
            NLog.e(TAG + " showProgress", "Activity was null");
            return;
        }

        // The dialog is back-cancelable according to the cancelable field.
        dismiss();
        // The fourth argument true makes the dialog indeterminate, showing a spinner rather than a
        // percentage.
        NProgressDialogManager.progressDialog = ProgressDialog.show(activity, loadingTitle, loadingText, true, cancelable);


        if(cancelListener != null)
        {
            NProgressDialogManager.progressDialog.setOnCancelListener(cancelListener);
        }
        NProgressDialogManager.progressDialog.setCanceledOnTouchOutside(canceledOnTouchOutside);


        if (autoCancel)
        {
            // A cancelled Timer cannot schedule new tasks, so replace it
            if (timer != null)
            {
                timer.cancel();
            }
            timer = new Timer();

            TimerTask dismissIfShowingTask = new TimerTask()
            {
                @Override
                public void run()
                {
                    // Runs on the Timer's thread and rechecks autoCancel when it fires, so turning
                    // autoCancel off after scheduling suppresses the dismiss.
                    if (NProgressDialogManager.progressDialog != null && NProgressDialogManager.progressDialog.isShowing() && autoCancel)
                    {
                        NLog.d("NProgress", "AutoDismissing progressDialog after: " + autoCancelTimerMs + " ms");
                        NProgressDialogManager.progressDialog.dismiss();

                    }
                }
            };
            // Fires once at now plus the delay, for example 30000 ms after showProgress with the
            // default.
            timer.schedule(dismissIfShowingTask, new Date(System.currentTimeMillis() + autoCancelTimerMs));

        }

    }

    /**
     * Unlike dismiss, cancel fires the dialog's OnCancelListener; the timer is cancelled only when
     * a dialog exists.
     */
    public void cancel()
    {
        if(NProgressDialogManager.progressDialog != null)
        {
            NProgressDialogManager.progressDialog.cancel();
            if (timer != null)
            {
                timer.cancel();
            }
        }
    }

    /**
     * Exceptions are logged and swallowed, so a failed dismiss never reaches the caller. The
     * static reference is not cleared, so isShowing keeps querying the old dialog.
     */
    public void dismiss()
    {
        try
        {
            if(NProgressDialogManager.progressDialog != null)
                NProgressDialogManager.progressDialog.dismiss();

            if (timer != null)
                timer.cancel();
        }
        catch (Exception ex)
        {
            NLog.e(TAG + " dismiss", ex);
        }
    }

    /**
     * Returns false when no dialog has been shown yet.
     */
    public boolean isShowing()
    {
        if(NProgressDialogManager.progressDialog != null)

            return NProgressDialogManager.progressDialog.isShowing();
        else return  false;
    }

    /**
     * Read only at the next showProgress; a dialog already showing keeps its earlier setting.
     */
    public void setCanceledOnTouchOutside(boolean canceledOnTouchOutside)
    {
        this.canceledOnTouchOutside = canceledOnTouchOutside;
    }

}
