/*
 * Base for the app's fragments: wraps each subclass layout in a shared frame with an optional top
 * toolbar and a no-connection banner, and offers keyboard, error and back-stack helpers. onCreate
 * reads the toolbar settings from saved state or arguments. onCreateView then inflates the frame,
 * inserts getLayoutResource() into it and binds views, so those settings reach the toolbar.
 * onStart registers with EventBus and onStop unregisters; between the two, connectivity events
 * switch the banner between its offline and back-online states. onResume marks the fragment
 * resumed and then calls the subclass's setFragment.
 */
package com.zenredor.fragments;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.TransitionDrawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.zenredor.App;
import com.zenredor.LauncherMainActivity;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew;
import com.zenredor.eventbus.ConnectivityEvent;
import com.zenredor.eventbus.SessionChangedEvent;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.retrofit.postmodels.PostHttpException;
import com.zenredor.util.widgets.ErrorUtils;

import dk.taltaren.base.NBaseFragment;
import dk.taltaren.controllers.font.NFontContainer;

import java.io.IOException;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.adapter.rxjava.HttpException;

public abstract class BaseFragmentNew extends Fragment {
    /**
     * Every subclass shares this tag, which comes from NBaseFragment's name rather than the
     * subclass's own class.
     */
    public static final String TAG = NBaseFragment.class.getName();

    public static final String ARGS_SHOULD_SHOW_TOP_TOOLBAR = "ARGS_SHOULD_SHOW_TOP_TOOLBAR";
    public static final String ARGS_TOP_TOOLBAR_TEXT = "ARGS_TOP_TOOLBAR_TEXT";

    /**
     * Root of the inflated frame, null until onCreateView runs; the keyboard helpers do nothing
     * while it is null.
     */
    protected View parentView;
    protected LayoutInflater inflater;
    /**
     * True between onResume and onPause, and read through isResumedOnly.
     */
    protected boolean isResumed;

    private boolean shouldShowTopToolbar = false;
    private String topToolbarText;

    @Bind(R.id.top_fragment_toolbar)
    View topFragmentToolbar;
    @Bind(R.id.top_toolbar_title)
    TextView topToolbarTitle;

    /**
     * Optional: layouts without the banner leave these null, and the banner methods then return
     * early.
     */
    @Nullable
    @Bind(R.id.no_connection_container)
    View noConnectionContainer;
    @Nullable
    @Bind(R.id.no_connection_text)
    TextView noConnectionText;

    /**
     * Hides the banner when the going-online fade finishes.
     */
    private Animation.AnimationListener goingOnlineAnimationListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            hideNoConnectionView();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Shows the offline banner at view creation when there is no network.
     */
    public void initResources(View parentView) {
        if (!NetworkUtils.isOnline(getContext())) {
            showNoConnectionView();
        }
    }

    public abstract int getLayoutResource();

    public abstract void setFragment();

    @Override
    public void onResume() {
        isResumed = true;

        super.onResume();
        setFragment();
    }

    public View getParentView() {
        return parentView;
    }

    public Bundle getCurrentArguments() {
        return this.getArguments();
    }

    @Override
    public void setArguments(Bundle args) {
        // If the framework rejects new arguments, the existing bundle is cleared and refilled in
        // place instead. With no existing bundle, the new arguments are dropped.
        try {
            super.setArguments(args);
        } catch (Exception e) {
            if (getArguments() != null) {
                getArguments().clear();
                getArguments().putAll(args);
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        this.inflater = inflater;
        // The frame is inflated first and the subclass layout is added inside fragment_container
        // before binding. This lets ButterKnife find both this class's and the subclass's bound
        // views in one pass.
        parentView = inflater.inflate(R.layout.fragment_base_new, null);

        ViewGroup parentViewGroup = parentView.findViewById(R.id.fragment_container);
        parentViewGroup.addView(inflater.inflate(getLayoutResource(), null));
        ButterKnife.bind(this, parentView);

        // Uses the values retrieveData set in onCreate. With no bundle, the toolbar stays hidden
        // and its title is null.
        topFragmentToolbar.setVisibility(shouldShowTopToolbar ? View.VISIBLE : View.GONE);
        topToolbarTitle.setText(topToolbarText);
        NFontContainer.setFont(App.latoBold, topToolbarTitle);

        initResources(parentView);
        return parentView;
    }

    @Override
    public void onPause() {
        super.onPause();
        isResumed = false;
    }

    /**
     * @return true if this fragment is on screen and active.
     */
    public boolean isResumedOnly() {
        return isResumed;
    }

    @Deprecated
    /**
     * please use isResumedOnly
     */
    public boolean isFragmentActive() {
        return isResumedOnly();
    }

    public boolean isActivityInitilized() {
        return getActivity() != null;
    }

    public void hideKeyboard() {
        if (parentView != null) {
            InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.hideSoftInputFromWindow(parentView.getWindowToken(), 0);
        }
    }

    public void showKeyboard() {
        if (parentView != null) {
            InputMethodManager keyboard = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
            keyboard.showSoftInput(parentView, 0);
        }
    }

    public void showAndLogError(String error) {
        // Shows and logs the text against the frame root under the shared TAG.
        ErrorUtils.showAndLogError(parentView, error, TAG);
    }

    /**
     * Takes the message from an HTTP error body parsed as PostHttpException JSON. Any other
     * throwable, a missing body, unreadable or unparsable text, or a null parse result ends as
     * "Unknown Error".
     */
    public void showAndLogError(Throwable throwable) {
        String errorMsg = null;

        if (throwable instanceof HttpException) {
            HttpException httpException = (HttpException) throwable;
            if (httpException.response() != null && httpException.response().errorBody() != null) {
                try {
                    errorMsg = httpException.response().errorBody().string();
                    if (errorMsg != null) {
                        PostHttpException parsed = new Gson().fromJson(errorMsg, PostHttpException.class);
                        errorMsg = parsed != null ? parsed.getMessage() : null;
                    }
                } catch (IOException | JsonParseException e) {
                    errorMsg = null;
                    e.printStackTrace();
                }
            }
        }

        if (errorMsg == null) {
            errorMsg = "Unknown Error";
        }

        ErrorUtils.showAndLogError(parentView, errorMsg, TAG);
        throwable.printStackTrace();
    }

    protected MainFragmentActivity getMainFragmentActivity() {
        return (MainFragmentActivity) getActivity();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Retry requested from the connectivity error screen
        if (requestCode == BaseActivityNew.REQUEST_NO_CONNECTION && resultCode == LauncherMainActivity.RESULT_RETRY) {
            onNetworkRetry();
        }
    }

    /**
     * Default reaction to a retry from the connectivity screen; subclasses can override it.
     */
    protected void onNetworkRetry() {
        Toast.makeText(getContext(), "No Retry option available. F", Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Saved state takes precedence over arguments. Keys absent from the chosen bundle give a
        // hidden toolbar and an empty title.
        if (savedInstanceState != null) {
            retrieveData(savedInstanceState);
        } else if (getArguments() != null) {
            retrieveData(getArguments());
        }
    }

    protected void retrieveData(Bundle retrieveBundle) {
        shouldShowTopToolbar = retrieveBundle.getBoolean(ARGS_SHOULD_SHOW_TOP_TOOLBAR, false);
        topToolbarText = retrieveBundle.getString(ARGS_TOP_TOOLBAR_TEXT, "");
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registration lasts from onStart to onStop, so connectivity events reach only started
        // fragments.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void testMethod(SessionChangedEvent event) {
        // Do nothing
    }

    /**
     * Pops the activity's back stack when the activity instance exists; any exception is printed
     * and swallowed.
     */
    protected void popActivityBackStack() {
        try {
            if (MainFragmentActivity.getInstance() != null) {
                MainFragmentActivity.getInstance().popBackStack();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onConnectionEvent(ConnectivityEvent event) {
        if (event.type == ConnectivityEvent.ConnectivityEventType.CONNECTION_RESTORED) {
            showOnlineConnectionView();
        } else {
            updateNetworkConnectionUI();
        }
    }

    private void updateNetworkConnectionUI() {
        if (!NetworkUtils.isOnline(getContext())) {
            showNoConnectionView();
        } else {
            hideNoConnectionView();
        }
    }

    public void showNoConnectionView() {
        if (noConnectionContainer == null || noConnectionText == null) {
            return;
        }

        // A running going-online fade is cancelled and the banner hidden, so the offline state
        // below starts from GONE. For example, losing the network 1 s after a restore cuts off a
        // fade that would have ended at about 2.3 s.
        if (noConnectionContainer.getAnimation() != null) {
            noConnectionContainer.clearAnimation();
            hideNoConnectionView();
        }

        // Only a hidden banner gets the offline transition, so repeated offline events do not
        // restart it.
        if (noConnectionContainer.getVisibility() != View.VISIBLE) {
            NFontContainer.setFont(App.latoBold, noConnectionText);

            noConnectionText.setText(App.data.getTranslation().connectionError);

            noConnectionContainer.setBackgroundResource(R.drawable.transition_going_offline_color);
            noConnectionContainer.setVisibility(View.VISIBLE);

            TransitionDrawable transitionDrawable = (TransitionDrawable) noConnectionContainer.getBackground();
            transitionDrawable.startTransition(300);
        }
    }

    public void hideNoConnectionView() {
        if (noConnectionContainer == null) {
            return;
        }

        noConnectionContainer.setVisibility(View.GONE);
    }

    protected String getToolbarTitle() {
        return "";
    }

    @OnClick(R.id.all_inc_top_toolbar_back_arrow)
    public void onBackArrowClick() {
        // Uses the activity's back handling when attached, then hides the keyboard either way.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
        hideKeyboard();
    }

    public boolean onBackClicked() {
        return false;
    }

    /**
     * Switches the banner to the back-online text and colour transition, then fades it out over
     * 800 ms after a 1500 ms delay. The listener hides it when the fade ends, about 2.3 s after
     * start. Visibility is not set here, so a banner that is already hidden stays hidden.
     */
    public void showOnlineConnectionView() {
        if (noConnectionContainer == null || noConnectionText == null) {
            return;
        }

        NFontContainer.setFont(App.latoBold, noConnectionText);

        noConnectionText.setText(App.data.getTranslation().connectionBack);

        noConnectionContainer.setBackgroundResource(R.drawable.transition_going_online_color);

        TransitionDrawable transitionDrawable = (TransitionDrawable) noConnectionContainer.getBackground();
        transitionDrawable.startTransition(300);

        Animation goingOnlineAnimation = AnimationUtils.loadAnimation(getContext(), android.R.anim.fade_out);

        goingOnlineAnimation.setDuration(800);
        goingOnlineAnimation.setStartOffset(1500);

        goingOnlineAnimation.setAnimationListener(goingOnlineAnimationListener);

        noConnectionContainer.startAnimation(goingOnlineAnimation);
    }
}
