package com.zenredor.activities;

import android.content.Context;
import android.content.Intent;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.google.gson.Gson;
import com.zenredor.R;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.postmodels.PostHttpException;
import com.zenredor.util.widgets.ErrorUtils;

import dk.taltaren.controllers.NProgressDialogManager;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.HttpException;

/**
 * Base of the app's activities: binds the views of the layout set (subclasses' @Bind fields and
 * the root view, activity_root, that every layout of a subclass carries), keeps the activity on
 * the event bus while it is started, and shows progress, errors and the keyboard.
 */
public class BaseActivityNew extends AppCompatActivity {

    protected static final String TAG = BaseActivityNew.class.getSimpleName();
    /** NoConnectionActivity's request; a fragment that gets its retry result loads again. */
    public static final int REQUEST_NO_CONNECTION = 227;

    @Bind(R.id.activity_root)
    View rootView;

    protected boolean isStopped;
    private boolean isResumed;

    @Override
    public void setContentView(int layoutResID) {
        super.setContentView(layoutResID);
        ButterKnife.bind(this);
    }

    @Override
    protected void onStart() {
        super.onStart();
        isStopped = false;
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isResumed = true;
    }

    @Override
    protected void onPause() {
        isResumed = false;
        super.onPause();
    }

    @Override
    protected void onStop() {
        isStopped = true;
        EventBus.getDefault().unregister(this);
        super.onStop();
    }

    public boolean isResumedOnly() {
        return isResumed;
    }

    /** A call that found no network posts NoInternetException: the retry screen opens. */
    @Subscribe
    public void onNoInternet(NoInternetException exception) {
        showNoConnectionScreen();
    }

    /** The retry screen; its retry reaches the fragment on top (BaseFragmentNew.onNetworkRetry). */
    public void showNoConnectionScreen() {
        startActivityForResult(new Intent(this, NoConnectionActivity.class), REQUEST_NO_CONNECTION);
    }

    public void showProgress() {
        NProgressDialogManager.getInstance().dismiss();
        NProgressDialogManager.getInstance().showProgress(this);
    }

    public void hideProgress() {
        NProgressDialogManager.getInstance().dismiss();
    }

    public void showAndLogError(String error) {
        ErrorUtils.showAndLogError(rootView, error, TAG);
    }

    /** The server's {"message": ...} of an HTTP error, else the throwable's own message. */
    public void showAndLogError(Throwable throwable) {
        String message = throwable.getMessage();
        if (throwable instanceof HttpException && ((HttpException) throwable).response() != null
                && ((HttpException) throwable).response().errorBody() != null) {
            try {
                message = new Gson().fromJson(((HttpException) throwable).response().errorBody().string(), PostHttpException.class).getMessage();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        showAndLogError(message != null ? message : "Unknown Error");
    }

    public void hideKeyboard() {
        View focused = getCurrentFocus() != null ? getCurrentFocus() : rootView;
        if (focused != null) {
            ((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(focused.getWindowToken(), 0);
        }
    }

    /** Nothing can be copied from or pasted into the field. */
    public void disableClipboard(EditText editText) {
        ActionMode.Callback noActions = new ActionMode.Callback() {
            @Override
            public boolean onCreateActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onPrepareActionMode(ActionMode mode, Menu menu) {
                return false;
            }

            @Override
            public boolean onActionItemClicked(ActionMode mode, MenuItem item) {
                return false;
            }

            @Override
            public void onDestroyActionMode(ActionMode mode) {
            }
        };
        editText.setLongClickable(false);
        editText.setCustomSelectionActionModeCallback(noActions);
        editText.setCustomInsertionActionModeCallback(noActions);
    }
}
