/*
 * Asks the user to rate a meeting or a session with three choices, good, bad or didn't happen, or
 * to cancel. The constructor stores the id and the flag, centers the window, binds the views and
 * runs init for translated texts and fonts. Each rating click hands the id and flag to
 * RatingsEndpoint and then dismisses the dialog.
 */
package com.zenredor.dialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.networking.RatingsEndpoint;

import dk.taltaren.controllers.font.NFontContainer;

public class MeetingRatingDialog extends Dialog {

    /**
     * Id of the rated item, passed unchanged together with isMeeting to each RatingsEndpoint call.
     */
    private final String meetingOrSessionId;
    @Bind(R.id.description) TextView description;
    @Bind(R.id.button_cancel) Button cancelButton;
    @Bind(R.id.title) TextView title;
    @Bind(R.id.rating_buttons_bad_text) TextView ratingButtonsBadText;
    @Bind(R.id.rating_buttons_didnt_happen_text) TextView ratingButtonsDidntHappenText;
    @Bind(R.id.rating_buttons_good_text) TextView ratingButtonsGoodText;
    /**
     * Picks the description text and is forwarded to the endpoint alongside the id; true means
     * meeting, false means session.
     */
    private boolean isMeeting;

    public MeetingRatingDialog(Context context, boolean isMeeting, String meetingOrSessionId) {
        super(context, R.style.DialogPointOfOriginStyleBottom);
        setContentView(R.layout.dialog_meeting_rating);
        this.isMeeting = isMeeting;
        this.meetingOrSessionId = meetingOrSessionId;

        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        WindowManager.LayoutParams wmlp = getWindow().getAttributes();

        wmlp.gravity = Gravity.CENTER;

        getWindow().setAttributes(wmlp);

        // Views must be bound before init, since setTranslations writes into them.
        ButterKnife.bind(this);

        init();
    }

    public void init() {
        setTranslations();

        NFontContainer.setFont(App.latoBold,
                title,
                cancelButton,
                ratingButtonsBadText,
                ratingButtonsDidntHappenText,
                ratingButtonsGoodText
        );
        NFontContainer.setFont(App.latoRegular,
                description
        );
    }

    private void setTranslations() {
        ratingButtonsBadText.setText(App.data.getTranslation().ratingButtonsBad);
        ratingButtonsGoodText.setText(App.data.getTranslation().ratingButtonsGood);
        ratingButtonsDidntHappenText.setText(App.data.getTranslation().ratingButtonsDidntHappen);
        title.setText(App.data.getTranslation().ratingButtonsDialogTitle);
        // Title and buttons are shared by both kinds; only the description differs between meeting
        // and session.
        if(isMeeting) {
            description.setText(App.data.getTranslation().ratingButtonsDialogMeetingText);
        } else {
            description.setText(App.data.getTranslation().ratingButtonsDialogSessionText);
        }
        cancelButton.setText(App.data.getTranslation().utilCancel);
    }

    @OnClick(R.id.rating_buttons_good)
    public void onRatingLikeClick() {
        // Dismiss runs right after the call returns; no result from the endpoint is checked here.
        RatingsEndpoint.sendRatingLiked(meetingOrSessionId, isMeeting);
        dismiss();
    }

    @OnClick(R.id.rating_buttons_didnt_happen)
    public void onRatingNoMeetingClick() {
        // Same pattern as the other ratings: send with id and flag, then close.
        RatingsEndpoint.sendRatingMeetingDidntHappen(meetingOrSessionId, isMeeting);
        dismiss();
    }

    @OnClick(R.id.rating_buttons_bad)
    public void onRatingDislikeClick() {
        RatingsEndpoint.sendRatingDisliked(meetingOrSessionId, isMeeting);
        dismiss();
    }

    /**
     * Cancel closes the dialog without sending any rating.
     */
    @OnClick(R.id.button_cancel)
    public void onCancelClick() {
        dismiss();
    }
}
