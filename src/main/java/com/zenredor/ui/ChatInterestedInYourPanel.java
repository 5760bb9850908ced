/*
 * Shows a panel that asks the user to answer someone interested in them, with skip and handshake
 * buttons labelled from App.data translations. setUser must run first: it stores the user and
 * fills in the title and description, and both click handlers do nothing while no user is set. A
 * click swaps the buttons for a spinner and sends the choice through SwipesEndpoint. showSkipped,
 * showConnected or showCallFailed then show the outcome, and the two success states slide the
 * panel up using the height recorded on each layout pass.
 */
package com.zenredor.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.Nullable;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.networking.SwipesEndpoint;
import com.zenredor.util.Properties;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.font.NFontContainer;

public class ChatInterestedInYourPanel extends FrameLayout implements ViewTreeObserver.OnGlobalLayoutListener {

    @Bind(R.id.progress) ProgressBar progress;
    @Bind(R.id.connect_title) TextView title;
    @Bind(R.id.description) TextView description;
    @Bind(R.id.buttons_container) ViewGroup buttonsContainer;
    @Bind(R.id.button_skip) TextView buttonSkip;
    @Bind(R.id.button_handshake) TextView buttonHandshake;
    @Bind(R.id.status_text) TextView statusText;

    private User user;
    private int measuredHeight;

    public ChatInterestedInYourPanel(Context context) {
        super(context);
        init(context);
    }

    public ChatInterestedInYourPanel(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        addView(inflate(context, R.layout.layout_chat_interested_in_you, null));
        ButterKnife.bind(this);

        NFontContainer.setFont(App.latoBold, buttonSkip, buttonHandshake, statusText);
        NFontContainer.setFont(App.latoRegular, title, description);

        buttonSkip.setText(App.data.getTranslation().chatInterestedSkip);
        buttonHandshake.setText(App.data.getTranslation().chatInterestedHandshake);

        statusText.setBackgroundColor(Properties.getInstance().getGlobalColor());

        // The listener stays registered for the life of the view, so measuredHeight follows every
        // layout pass, not only the first.
        getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    public void setUser(User user) {
        this.user = user;
        // Every <user_name> placeholder in the translated text is replaced by the user's first
        // name.
        title.setText(App.data.getTranslation().chatInterestedTitle.replace("<user_name>", user.getFirstName()));
        description.setText(App.data.getTranslation().chatInterestedDescription.replace("<user_name>", user.getFirstName()));
    }

    @OnClick(R.id.button_skip)
    public void onSkipClick() {
        if(user == null)
            return;

        // The buttons are hidden while the request is pending, so the same user cannot be skipped
        // or accepted twice; showCallFailed brings them back.
        progress.setVisibility(VISIBLE);
        buttonsContainer.setVisibility(GONE);

        SwipesEndpoint.swipeSkipped(user.getId());
    }

    @OnClick(R.id.button_handshake)
    public void onHandshakeClick() {
        if(user == null)
            return;

        progress.setVisibility(VISIBLE);
        buttonsContainer.setVisibility(GONE);

        SwipesEndpoint.swipeInterested(user.getId());
    }

    public void showSkipped() {
        progress.setVisibility(GONE);
        buttonsContainer.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setText(App.data.getTranslation().connectionStatusSkipped);
        // The status text stays visible for 1500 ms before the panel slides out of view.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAnimated();
            }
        }, 1500);
    }

    public void showConnected() {
        progress.setVisibility(GONE);
        buttonsContainer.setVisibility(GONE);
        statusText.setVisibility(VISIBLE);
        statusText.setText(App.data.getTranslation().connectionStatusConnected);
        postDelayed(new Runnable() {
            @Override
            public void run() {
                hideAnimated();
            }
        }, 1500);
    }

    public void showCallFailed() {
        // This only restores the buttons so the user can choose again; the status text is left as
        // it was.
        progress.setVisibility(GONE);
        buttonsContainer.setVisibility(VISIBLE);
    }

    @Override
    public void onGlobalLayout() {
        measuredHeight = getMeasuredHeight();
    }

    public void hideAnimated() {
        // Moves the panel up by its own measured height over 500 ms, e.g. a height of 240 px gives
        // translationY -240, which puts it just above its original top; before any layout pass the
        // height is 0 and nothing moves.
        animate().translationY(-measuredHeight).setDuration(500).start();
    }

}
