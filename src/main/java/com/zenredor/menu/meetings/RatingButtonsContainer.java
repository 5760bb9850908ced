/*
 * Drives a rating panel with three choices (good, bad, didn't happen) for either a past meeting or
 * a past session. setMeeting or setSession stores an id and the isMeeting flag, sets the title,
 * hides or shows the panel depending on whether the end time has passed, and highlights any
 * feedback already given. The click handlers use that stored id and flag to send a rating through
 * RatingsEndpoint and then recolor the buttons. On the very first rating attempt in the app, an
 * explanatory dialog is shown instead of sending anything. Views come from the ButterKnife binding
 * done in init.
 */
package com.zenredor.menu.meetings;

import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.dialog.MeetingRatingDialog;
import com.zenredor.networking.RatingsEndpoint;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.Meeting;

import dk.taltaren.controllers.font.NFontContainer;

import java.util.Date;

public class RatingButtonsContainer {

    @Bind(R.id.rating_buttons_container) View topLevelContainer;

    @Bind(R.id.rating_buttons_title) TextView ratingButtonsTitle;
    @Bind(R.id.rating_buttons_subtitle) TextView ratingButtonsSubtitle;

    @Bind(R.id.rating_buttons_good_text) TextView ratingButtonsGoodText;
    @Bind(R.id.rating_buttons_bad_text) TextView ratingButtonsBadText;
    @Bind(R.id.rating_buttons_didnt_happen_text) TextView ratingButtonsDidntHappenText;

    @Bind(R.id.rating_buttons_didnt_happen_container) View ratingButtonsDidntHappenContainer;
    @Bind(R.id.rating_buttons_good_container) View ratingButtonsGoodContainer;
    @Bind(R.id.rating_buttons_bad_container) View ratingButtonsBadContainer;

    @Bind(R.id.rating_buttons_didnt_happen_icon) ImageView ratingButtonsDidntHappenIcon;
    @Bind(R.id.rating_buttons_good_icon) ImageView ratingButtonsGoodIcon;
    @Bind(R.id.rating_buttons_bad_icon) ImageView ratingButtonsBadIcon;

    /**
     * Holds either the meeting id or the session id as a string. It is null until setMeeting or
     * setSession is called with a non-null value.
     */
    private String meetingOrSessionId;
    /**
     * Tells RatingsEndpoint and the first-time dialog whether the stored id refers to a meeting or
     * a session.
     */
    private boolean isMeeting;

    /**
     * The dimming color for unchosen answers. It is resolved once in init.
     */
    private int lightGreyColor;
    /**
     * The normal text color used when an answer is restored.
     */
    private int textGreyColor;

    private Meeting meeting;
    private EventProgramItem session;

    /**
     * The given view must contain every bound id, or the binding in init fails.
     */
    public RatingButtonsContainer(View view) {
        init(view);
    }

    private void init(View view) {
        ButterKnife.bind(this, view);

        NFontContainer.setFont(App.latoBold, new TextView[]{ratingButtonsTitle, ratingButtonsBadText, ratingButtonsGoodText, ratingButtonsDidntHappenText});
        NFontContainer.setFont(App.latoRegular, new TextView[]{ratingButtonsSubtitle});

        ratingButtonsBadText.setText(App.getInstance().data.getTranslation().ratingButtonsBad);
        ratingButtonsGoodText.setText(App.getInstance().data.getTranslation().ratingButtonsGood);
        ratingButtonsDidntHappenText.setText(App.getInstance().data.getTranslation().ratingButtonsDidntHappen);

        // The title starts as the meeting template with its [user_name] placeholder still in it;
        // setMeeting or setSession replaces it.
        ratingButtonsTitle.setText(App.getInstance().data.getTranslation().ratingButtonsMeetingTitle);
        ratingButtonsSubtitle.setText(App.getInstance().data.getTranslation().ratingButtonsMeetingSubtitle);

        lightGreyColor = App.getInstance().getResources().getColor(R.color.pale_grey);
        textGreyColor = App.getInstance().getResources().getColor(R.color.charcoal_grey);
    }


    public void setMeeting(Meeting meeting) {

        Log.e("TAG", "MEETING setMeeting()");

        // A null meeting hides the panel and keeps whatever id was stored earlier.
        if(meeting == null) {
            topLevelContainer.setVisibility(View.GONE);
            return;
        }

        //only show if in the past
        if(meeting.getDateEnd() > 0) {
            Date dateEnd = new Date(meeting.getDateEnd() * 1000L);
            topLevelContainer.setVisibility(System.currentTimeMillis() > dateEnd.getTime() ? View.VISIBLE : View.GONE);
        }

        this.meeting = meeting;
        this.meetingOrSessionId = String.valueOf(meeting.getMeetingId());
        isMeeting = true;

        String userName;
        // The title names the other party: when the current user is the recipient, it uses the
        // requestor, and otherwise the recipient.
        if(meeting.getRecipientId() == App.getCurrentUserId()) {
            userName = meeting.getRequestor();
        } else {
            userName = meeting.getRecipient();
        }

        ratingButtonsTitle.setText(App.getInstance().data.getTranslation().ratingButtonsMeetingTitle.replace("[user_name]", userName));
        // The subtitle is shown for meetings and hidden for sessions.
        ratingButtonsSubtitle.setVisibility(View.VISIBLE);

        // Looks up the feedback the current user has already given on this meeting.
        updateUIForFeedback(meeting.getFeedback(App.getCurrentUserIdString()));
    }

    @OnClick(R.id.rating_buttons_good_container)
    public void onRatingLikeClick() {
        // On the first-ever attempt, only the dialog appears: no rating is sent and the colors
        // stay as they were.
        if(checkIfFirstTime()) return;

        // The colors are updated right after the send call, without waiting for any server result.
        RatingsEndpoint.sendRatingLiked(meetingOrSessionId, isMeeting);
        updateUIAnsweredLike();
    }

    @OnClick(R.id.rating_buttons_didnt_happen_container)
    public void onRatingNoMeetingClick() {
        if(checkIfFirstTime()) return;

        RatingsEndpoint.sendRatingMeetingDidntHappen(meetingOrSessionId, isMeeting);
        updateUIAnsweredDidntHappen();
    }

    @OnClick(R.id.rating_buttons_bad_container)
    public void onRatingDislikeClick() {
        if(checkIfFirstTime()) return;

        RatingsEndpoint.sendRatingDisliked(meetingOrSessionId, isMeeting);
        updateUIAnsweredDislike();
    }

    /**
     * Each answer restores its own button and dims the other two, so switching answers repaints
     * all three.
     */
    private void updateUIAnsweredLike() {
        restoreGoodButton();
        greyOutDidntHappenButton();
        greyOutBadButton();
    }

    private void updateUIAnsweredDislike() {
        restoreBadButton();
        greyOutGoodButton();
        greyOutDidntHappenButton();
    }

    private void updateUIAnsweredDidntHappen() {
        restoreDidntHappenButton();
        greyOutGoodButton();
        greyOutBadButton();
    }



    public void setSession(EventProgramItem session) {
        // A session the user is not attending gets no rating panel.
        if(session == null || !session.isAttending()) {
            topLevelContainer.setVisibility(View.GONE);
            return;
        }

        //only show if in the past
        if(session.getDateEnd() > 0) {
            Date dateEnd = new Date(session.getDateEnd() * 1000L);
            topLevelContainer.setVisibility(System.currentTimeMillis() > dateEnd.getTime() ? View.VISIBLE : View.GONE);
        }

        this.session = session;
        this.meetingOrSessionId = String.valueOf(session.getId());
        isMeeting = false;

        // Uses getName, and falls back to getSessionName when the name is null.
        ratingButtonsTitle.setText(App.getInstance().data.getTranslation().ratingButtonsSessionTitle.replace("[session_name]", session.getName() != null ? session.getName() : session.getSessionName()));
        ratingButtonsSubtitle.setVisibility(View.GONE);

        updateUIForFeedback(session.getFeedback());
    }

    /**
     * Maps stored feedback codes to colors: 0 means didn't happen, 1 means dislike, and 2 means
     * like. A null feedback, or any other number, leaves the buttons as they are.
     */
    private void updateUIForFeedback(Integer feedback) {
        if(feedback == null) {
            //do nothing
            return;
        }

        switch (feedback) {
            case 0:
                updateUIAnsweredDidntHappen();
                break;
            case 1:
                updateUIAnsweredDislike();
                break;
            case 2:
                updateUIAnsweredLike();
                break;
        }
    }

    /**
     * Returns true only on the first call ever made. It then shows the rating dialog with the
     * current id and flag, clears the flag, and saves it asynchronously so the dialog appears only
     * once.
     */
    public boolean checkIfFirstTime() {
        boolean firstTimeRating = App.getInstance().data.isFirstTimeRating();
        if(firstTimeRating) {
            MeetingRatingDialog dialog = new MeetingRatingDialog(topLevelContainer.getContext(),isMeeting, meetingOrSessionId);
            dialog.show();
            App.getInstance().data.setFirstTimeRating(false);
            App.getInstance().saveDataAsync();
        }

        return firstTimeRating;
    }

    /**
     * The dimming uses a tint on the icon plus the pale grey text color; restoreGoodButton removes
     * the tint again.
     */
    private void greyOutGoodButton() {
        UIUtils.setImageTint(ratingButtonsGoodIcon, lightGreyColor);
        ratingButtonsGoodText.setTextColor(lightGreyColor);
    }

    private void greyOutBadButton() {
        UIUtils.setImageTint(ratingButtonsBadIcon, lightGreyColor);
        ratingButtonsBadText.setTextColor(lightGreyColor);
    }

    private void greyOutDidntHappenButton() {
        UIUtils.setImageTint(ratingButtonsDidntHappenIcon, lightGreyColor);
        ratingButtonsDidntHappenText.setTextColor(lightGreyColor);
    }

    /**
     * The restoring methods remove the tint and set the text back to charcoal, undoing the
     * matching grey-out.
     */
    private void restoreGoodButton() {
        UIUtils.removeImageTint(ratingButtonsGoodIcon);
        ratingButtonsGoodText.setTextColor(textGreyColor);
    }

    private void restoreBadButton() {
        UIUtils.removeImageTint(ratingButtonsBadIcon);
        ratingButtonsBadText.setTextColor(textGreyColor);
    }

    private void restoreDidntHappenButton() {
        UIUtils.removeImageTint(ratingButtonsDidntHappenIcon);
        ratingButtonsDidntHappenText.setTextColor(textGreyColor);
    }
}
