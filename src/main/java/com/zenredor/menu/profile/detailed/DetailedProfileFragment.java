/*
 * Shows the full profile of another user, chosen by the USER_ID argument, and lets the viewer
 * answer Interested or Skip, open a chat, and request or manage a meeting with that user.
 * initResources binds the views, draws whatever user came with the arguments, and starts the
 * meeting-availability and connection requests. setFragment starts the user request, and onResume
 * starts the meeting request while the fragment is visible. Each response stores its result in a
 * field (user, mBottomButtonsType, meetingToDisplay) and calls updateViews, which redraws every
 * section from those fields, so the last response to arrive redraws with everything known so far.
 */
package com.zenredor.menu.profile.detailed;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.base.BaseFragment;
import com.zenredor.login.LinkedInDialogFragment;
import com.zenredor.menu.meetings.CreateMeetingFragment;
import com.zenredor.menu.meetings.MeetingUtil;
import com.zenredor.menu.swipe.SwipeMatchDialogFragment;
import com.zenredor.util.ErrorHandler;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.ScrollDisabledListView;
import com.zenredor.util.UIUtils;
import com.zenredor.util.adapters.RTMListAdapter;
import com.zenredor.util.controllers.ProfileViewController;
import com.zenredor.util.model.Community;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.Answer;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MeetingAvailable;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.models.UserLogged;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements MatchDialogListener so the match dialog's message and cancel choices come back here,
 * and DeleteMatchInterface so ProfileViewController can call onMatchDeleted when the handshake is
 * removed.
 */
public class DetailedProfileFragment extends BaseFragment implements SwipeMatchDialogFragment.MatchDialogListener,
        ProfileViewController.DeleteMatchInterface {
    private static final String TAG = "DetailedProfileFragment";
    private View mBelowDivier;
    /**
     * Id of the profile owner, read from the USER_ID argument; it stays 0 when that key is
     * missing, and the user, connection, availability and meeting requests all use it.
     */
    private long userId;
    private Toolbar toolbar;
    /**
     * Community the answer is posted in; without it, Accept and Skip only hide their buttons and
     * send nothing.
     */
    private Community community;
    private boolean showSwipeButtons = false;
    private boolean mShowAlreadySwipedButton = false;
    private Button acceptBtn, declineBtn;
    private Button connectOnLinkedInBtn;
    private FrameLayout swipeButtonsFl, loadingFl, mAlreadySwipedButtonFl, mSendMessageFl, profileView;
    private LinearLayout connectOnLinkedParentFl;
    private ProgressBar connectPb;
    private ScrollView scrollView;
    private TextView connectionsHeaderTv;
    private TextView connectionsNumberTv;
    private TextView skillsHeaderTv;
    private TextView skillsNumberTv;
    TextView strengthTv;
    ProgressBar strengthPb;
    TextView strengthExplainTv;
    private TextView nameTv;
    private ImageView profileImgIv;
    private TextView locationTv;
    private TextView jobsHeaderTv;
    private TextView mHeadlineTitleTv, mHeadlineDescriptionTv;
    private TextView mGripTitleTv;
    private TextView mSummaryTitleTv, mSummaryDescriptionTv;
    private Button mSendMessageBtn, mAlreadySwipedButton, mRequestMeetingButton;
    private MeetingAvailable availability;
    /**
     * Profile being shown. It starts as the BUNDLE_USER argument and is replaced on every
     * updateViews call; the meeting, connection and button callbacks read it from here.
     */
    private User user;
    private ProgressBar mGripProgressBar;
    private FrameLayout mGripFl;
    private LinearLayout mGripLl, mRtmLl;
    /**
     * While true, initResources hides the toolbar, and only the BUNDLE_SHOW_TOOLBAR argument
     * brings it back.
     */
    private boolean shouldShowToolbar = true;
    private ImageView closeBtn;
    private TextView mIndustryTitleTv, mIndustryValueTv;
    private LinearLayout mProfileIndustryLl;
    private TextView mProfileCategoryTitleTv, mProfileCategoryValueTv;
    private LinearLayout mProfileCategoryLl;
    private TextView mReasonToMeetTv, mRTMCountTv;
    private ScrollDisabledListView mRTMLv;
    /**
     * Filled at most once: fillRtmAndGrip only adds rows while it is empty, so repeated redraws do
     * not duplicate reasons to meet.
     */
    private RTMListAdapter rtmListAdapter;
    private DetailedProfileInterface mDetailedProfileInterface;
    private DetailedProfileAnswerListener mDetailedProfileAnswerListener;
    /**
     * Set by dismiss so that a later cancel of the match dialog does not dismiss again and report
     * a second answer.
     */
    private boolean mAnswerDismissed = false;

    //MEETINGS
    private Button mMeetingNegativeButton, mMeetingPositiveButton;
    private FrameLayout mMeetingFl;
    private TextView mMeetingHeaderTv, mMeetingDateTv, mMeetingTimeTv, mMeetingLocationTv, mMeetingCommentTv;
    /**
     * Meeting with this user from the latest getMeeting response, or null when there is none; null
     * hides the meeting panel in updateViews.
     */
    private Meeting meetingToDisplay;
    /**
     * Connection status from the connection request. It is null until that request answers, and
     * updateViews hands it to ProfileViewController for the remove-handshake button.
     */
    private Connection.STATUS mBottomButtonsType;

    /**
     * Binds views and click listeners, draws what the arguments already hold, and starts the
     * availability and connection requests. The views bound here must exist before any response
     * reaches updateViews, which writes to them directly.
     */
    @Override
    public void initResources(View view) {
        // timeEvent starts Mixpanel's timer for that event name, so a later track of the same name
        // reports the time elapsed since this point.
        final MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
        mixpanelAPI.track("Grip - Full Profile Arrived");
        mixpanelAPI.timeEvent("Grip - Time Spent");
        setHasOptionsMenu(false);
        toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        toolbar.setTitle("  " + App.data.getTranslation().profileTitle);
        // The toolbar's second child is taken as its title view, and the bold font is applied only
        // when that child exists.
        TextView titleTv = (TextView) toolbar.getChildAt(1);
        if (titleTv != null)
            NFontContainer.getInstance().setFont('b', new TextView[]{titleTv});
        closeBtn = (ImageView) toolbar.findViewById(R.id.toolbar_close_ibtn);
        loadingFl = (FrameLayout) view.findViewById(R.id.loading_animation_fl);
        // The loading overlay is shown only when no user came with the arguments; updateViews
        // hides it once it has a user to draw.
        if (getArguments().getSerializable("BUNDLE_USER") == null)
            loadingFl.setVisibility(View.VISIBLE);
        swipeButtonsFl = (FrameLayout) view.findViewById(R.id.swipe_buttons_fl);
        mAlreadySwipedButtonFl = (FrameLayout) view.findViewById(R.id.already_swiped_fl);
        mSendMessageFl = (FrameLayout) view.findViewById(R.id.send_message_fl);
        acceptBtn = (Button) view.findViewById(R.id.swipe_accept_ibtn);
        declineBtn = (Button) view.findViewById(R.id.swipe_decline_ibtn);
        mSendMessageBtn = (Button) view.findViewById(R.id.send_message_button);
        mAlreadySwipedButton = (Button) view.findViewById(R.id.already_swiped_button);
        mRequestMeetingButton = (Button) view.findViewById(R.id.layout_card_request_meeting_btn);

        scrollView = (ScrollView) view.findViewById(R.id.layout_card_sv);
        // All three bottom frames start hidden; applyBottomButtons shows one of them once the
        // connection status arrives.
        swipeButtonsFl.setVisibility(View.GONE);
        mAlreadySwipedButtonFl.setVisibility(View.GONE);
        mSendMessageFl.setVisibility(View.GONE);

        //meetings
        mMeetingFl = (FrameLayout) view.findViewById(R.id.profile_meeting_layout_fl);
        mMeetingHeaderTv = (TextView) view.findViewById(R.id.profile_meeting_header_tv);
        mMeetingDateTv = (TextView) view.findViewById(R.id.profile_meeting_date_tv);
        mMeetingTimeTv = (TextView) view.findViewById(R.id.profile_meeting_time_tv);
        mMeetingLocationTv = (TextView) view.findViewById(R.id.profile_meeting_location_tv);
        mMeetingCommentTv = (TextView) view.findViewById(R.id.profile_meeting_comment_tv);
        mMeetingPositiveButton = (Button) view.findViewById(R.id.profile_meeting_right_btn);
        mMeetingNegativeButton = (Button) view.findViewById(R.id.profile_meeting_left_btn);

        acceptBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailedProfileFragment.this.onAccept();
            }
        });

        declineBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                DetailedProfileFragment.this.onDecline();
            }
        });

        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing the screen pops the activity's back stack without posting any answer.
                getMainFragmentActivity().popBackStack();
            }
        });
        // Read before the requests below, which all use userId.
        if (getArguments().containsKey("USER_ID")) {
            userId = getArguments().getLong("USER_ID");
        }

        // Tints the scroll view and the accept button with the global colour from Properties, and
        // gives the accept text that same colour.
        UIUtils.setListGlobalTint(scrollView);
        UIUtils.setBackgroundDrawableGlobalTint(acceptBtn);
        acceptBtn.setTextColor(Properties.getInstance().getGlobalColor());

        // Asks whether a meeting can be requested with this user; the request button follows the
        // answer. An unsuccessful response is logged, and a failure does nothing, so the button
        // keeps its current visibility in both cases.
        RetrofitApi.getInstance().getApiInterface().getMeetingAvailability(userId, null).enqueue(new Callback<BaseModel<MeetingAvailable>>() {
            @Override
            public void onResponse(Call<BaseModel<MeetingAvailable>> call, Response<BaseModel<MeetingAvailable>> response) {
                if (!response.isSuccessful()) {
                    NLog.e("", response.message());
                    return;
                }
                if (response.body().data.getMeetingAvailable()) {
                    mRequestMeetingButton.setVisibility(View.VISIBLE);
                } else {
                    mRequestMeetingButton.setVisibility(View.GONE);
                }
            }

            @Override
            public void onFailure(Call<BaseModel<MeetingAvailable>> call, Throwable t) {

            }
        });

        // Community and user are both optional; a serialized user lets the screen draw before the
        // user request returns.
        if (getArguments().containsKey("BUNDLE_COMMUNITY"))
            community = (Community) getArguments().getSerializable("BUNDLE_COMMUNITY");
        if (getArguments().containsKey("BUNDLE_USER"))
            user = (User) getArguments().getSerializable("BUNDLE_USER");

        //CALL TO SEE IF CONNECTED
        Call<BaseModel<Connection>> call = RetrofitApi.getInstance().getApiInterface().getConnectionToUser(userId);
        call.enqueue(new Callback<BaseModel<Connection>>() {
            @Override
            public void onResponse(Call<BaseModel<Connection>> call, Response<BaseModel<Connection>> response) {
                if(!response.isSuccessful()){
                    NLog.e(TAG, response.message());
                    return;
                }

                mBottomButtonsType = response.body().data.getStatus();
                applyBottomButtons();
                // Redraws so that ProfileViewController receives the new connection status for the
                // remove-handshake button.
                updateViews(user);
            }

            @Override
            public void onFailure(Call<BaseModel<Connection>> call, Throwable t) {
                // A Retrofit call can be executed only once, so a retry enqueues a clone of it
                // with this same callback; another failure shows the retry dialog again.
                final Callback<BaseModel<Connection>> retryCallback = this;
                ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                    @Override public void onRetry() {
                        call.clone().enqueue(retryCallback);
                    }

                    @Override public void onCancel() {
                    }
                });
            }
        });
        profileImgIv = (ImageView) view.findViewById(R.id.include_profile_view_profile_img_iv);
        mBelowDivier = view.findViewById(R.id.below_buttons_divider_v);
        nameTv = (TextView) view.findViewById(R.id.include_profile_view_fullname_tv);
        locationTv = (TextView) view.findViewById(R.id.include_profile_view_location_tv);
        mGripProgressBar = (ProgressBar) view.findViewById(R.id.full_profile_progressbar);
        mGripFl = (FrameLayout) view.findViewById(R.id.full_profile_progressbar_fl);
        mGripLl = (LinearLayout) view.findViewById(R.id.profile_grip_layout_ll);
        connectOnLinkedParentFl = (LinearLayout) view.findViewById(R.id.layout_card_linkedin_fl);
        connectOnLinkedInBtn = (Button) view.findViewById(R.id.layout_card_connect_btn);
        connectOnLinkedInBtn.setText(App.data.getTranslation().conversationConnectOnLinkedIn);
        connectOnLinkedInBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // This click only records a Mixpanel event.
                mixpanelAPI.track("Grip - Full Profile Connect LinkedIn");
            }
        });
        mRequestMeetingButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before the user has arrived are ignored, because its id is read here.
                // No meeting id is passed, because this creates a new meeting.
                if (user == null) return;
                // Only the limit-not-hit branch acts. It opens the meeting form with reschedule
                // false, and closing that form refetches the meeting so the panel can show the new
                // request; when the limit is hit nothing happens here.
                App.getInstance().meetingUtil.getInstance().checkMeetingLimit(getActivity(), user.getId().intValue(),
                        null,
                        new MeetingUtil.OnMeetingLimit() {
                    @Override
                    public void onMeetingLimitNotHit() {
                        CreateMeetingFragment createMeetingFragment = new CreateMeetingFragment();
                        Bundle bundle = new Bundle();
                        // The form gets the user under "user", and the same bundle is passed again
                        // to addFragment.
                        bundle.putSerializable("user", user);
                        bundle.putBoolean("reschedule", false);
                        createMeetingFragment.setArguments(bundle);
                        createMeetingFragment.setListener(new CreateMeetingFragment.CreateMeetingDismissListener() {
                            @Override
                            public void didDismissMeetingCreation() {
                                getMeeting();
                            }
                        });
                        getMainFragmentActivity().addFragment(createMeetingFragment, bundle, CreateMeetingFragment.class.getName(), "Right", "Right");
                    }

                    @Override
                    public void onMeetingLimitHit() {

                    }
                });
            }
        });
        mSendMessageBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                if (user == null) return;
                MainFragmentActivity.getInstance().showChatDialog(user.getId().intValue(), false);
            }
        });

        profileView = (FrameLayout) view.findViewById(R.id.layout_card_swipecard_fl);
        // setCameraDistance takes pixels, so the constant is scaled by screen density to keep the
        // same perspective on every screen; at density 3 the distance is three times the constant.
        float distance = getActivity().getResources().getDisplayMetrics().density * App.CARD_CAMERA_DISTANCE;
        profileView.setCameraDistance(distance);

        // This section's views are looked up only so they can be hidden and given fonts; the
        // section is hidden on every path here.
        LinearLayout mWefLl = (LinearLayout) view.findViewById(R.id.layout_card_wef_ll);
        TextView mWefTitleTv = (TextView) view.findViewById(R.id.layout_card_wef_title_tv);
        TextView mWefNationalityLabelTv = (TextView) view.findViewById(R.id.layout_card_wef_nationality_lbl_tv);
        TextView mWefNationalityTv = (TextView) view.findViewById(R.id.layout_card_wef_nationality_tv);
        TextView mWefCouncilLabelTv = (TextView) view.findViewById(R.id.layout_card_wef_council_lbl_tv);
        TextView mWefCouncilTv = (TextView) view.findViewById(R.id.layout_card_wef_council_tv);
        TextView mWefIndustryLabelTv = (TextView) view.findViewById(R.id.layout_card_wef_industry_lbl_tv);
        TextView mWefIndistyTv = (TextView) view.findViewById(R.id.layout_card_wef_industry_tv);
        mWefLl.setVisibility(View.GONE);
        mHeadlineTitleTv = (TextView) view.findViewById(R.id.profile_headline_title_tv);
        mHeadlineDescriptionTv = (TextView) view.findViewById(R.id.profile_headline_description_tv);
        mGripTitleTv = (TextView) view.findViewById(R.id.profile_grip_title_tv);
        mSummaryTitleTv = (TextView) view.findViewById(R.id.profile_summary_title_tv);
        mSummaryDescriptionTv = (TextView) view.findViewById(R.id.profile_summary_description_tv);
        connectionsHeaderTv = (TextView) view.findViewById(R.id.layout_card_connections_label_tv);
        connectionsHeaderTv.setText(App.data.getTranslation().profileSectionHeaderCommonHandshakes);
        connectionsNumberTv = (TextView) view.findViewById(R.id.layout_card_connections_number_tv);
        skillsHeaderTv = (TextView) view.findViewById(R.id.layout_card_skills_label_tv);
        skillsHeaderTv.setText(App.data.getTranslation().profileSectionHeaderCommonCommunities);
        skillsNumberTv = (TextView) view.findViewById(R.id.layout_card_skills_number_tv);
        mIndustryTitleTv = (TextView) view.findViewById(R.id.profile_industry_title_tv);
        mIndustryValueTv = (TextView) view.findViewById(R.id.profile_industry_value_tv);
        mProfileIndustryLl = (LinearLayout) view.findViewById(R.id.profile_industry_layout_ll);
        mProfileCategoryTitleTv = (TextView) view.findViewById(R.id.profile_category_title_tv);
        mProfileCategoryValueTv = (TextView) view.findViewById(R.id.profile_category_value_tv);
        mProfileCategoryLl = (LinearLayout) view.findViewById(R.id.profile_category_layout_ll);
        mReasonToMeetTv = (TextView) view.findViewById(R.id.profile_rtm_title_tv);
        mRTMCountTv = (TextView) view.findViewById(R.id.profile_rtm_count_tv);
        mRtmLl = (LinearLayout) view.findViewById(R.id.profile_rtm_layout_ll);
        jobsHeaderTv = (TextView) view.findViewById(R.id.layout_card_job_titles_header_tv);
        mRTMLv = (ScrollDisabledListView) view.findViewById(R.id.profile_rtm_list_lv);
        rtmListAdapter = new RTMListAdapter(getContext(), "FullProfile");
        mRTMLv.setAdapter(rtmListAdapter);

        // Name, location and job header are blanked, and section titles are set from the
        // translation, before any user data is drawn.
        clearTexts();
        setTranslations();

        // NFontContainer applies one font set keyed 'r' to these views and another keyed 'b' to
        // the views in the next call, the same key used for the toolbar title.
        NFontContainer.getInstance().setFont('r', new TextView[]{mWefTitleTv, mWefNationalityTv, mWefCouncilTv, mWefIndistyTv,
                strengthExplainTv, locationTv, skillsNumberTv, mHeadlineDescriptionTv, mSummaryDescriptionTv, mIndustryValueTv,
                mMeetingDateTv, mMeetingTimeTv, mMeetingLocationTv, mProfileCategoryValueTv});
        NFontContainer.getInstance().setFont('b', new TextView[]{mWefNationalityLabelTv, mWefCouncilLabelTv, mWefIndustryLabelTv,
                strengthTv, connectionsNumberTv, nameTv, skillsHeaderTv, jobsHeaderTv, connectOnLinkedInBtn, mHeadlineTitleTv,
                mGripTitleTv, mSummaryTitleTv, acceptBtn, declineBtn, mSendMessageBtn, mAlreadySwipedButton, mIndustryTitleTv,
                mReasonToMeetTv, mRTMCountTv, mMeetingHeaderTv, mMeetingNegativeButton, mMeetingPositiveButton, mRequestMeetingButton,
                mProfileCategoryTitleTv});

        // Draws the reasons to meet from the bundled user. Because this fills the adapter,
        // fillRtmAndGrip later skips the list for the same screen.
        if (user != null) {
            // Only a non-empty list shows the section; a null or empty list hides both the list
            // and its header layout.
            if (user.getRtms() != null && user.getRtms().size() > 0) {
                rtmListAdapter.addElements(user.getRtms());
                mRTMLv.setVisibility(View.VISIBLE);
                mRtmLl.setVisibility(View.VISIBLE);
                LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRTMLv.getLayoutParams();
                int dip;
                float desity = getContext().getResources().getDisplayMetrics().density;
                // The row height is chosen by exact density match: 3.5 gives 175, 3.0 gives 200,
                // 2.0 gives 110, and any other density, for example 2.625 or 1.5, gives 95.
                if (desity == 3.5f) dip = 175;
                else if (desity == 3.0f) dip = 200;
                else if (desity == 2.0f) dip = 110;
                else dip = 95;
                // Up to four rows use the full row height, and more rows use five less each. At
                // density 3.0, three reasons give 3 × 200 = 600 and six give 6 × 195 = 1170; the
                // product is set as the list's layout height in pixels.
                if (user.getRtms().size() <= 4) {
                    dip = dip * user.getRtms().size();
                } else {
                    dip = dip - 5;
                    dip = dip * user.getRtms().size();
                }

                params.height = dip;
                mRTMLv.setLayoutParams(params);
                mRTMCountTv.setText(String.valueOf(user.getRtms().size()));
                rtmListAdapter.notifyDataSetChanged();
            } else {
                mRTMLv.setVisibility(View.GONE);
                mRtmLl.setVisibility(View.GONE);
            }
        } else {
            mRTMLv.setVisibility(View.GONE);
            mRtmLl.setVisibility(View.GONE);
        }

        // rtmScore is treated as a fraction of one: 0.73 becomes progress 73 and the label "73%".
        // A score of zero or less hides the grip section.
        if (user != null && user.getRtmScore() > 0) {
            mGripLl.setVisibility(View.VISIBLE);
            final float gripPercentage = Float.parseFloat(user.getRtmScore().toString());
            final int gripStrength = (int) (gripPercentage * 100);
            mGripProgressBar.setProgress(gripStrength);
            // The percentage label is repositioned on every layout pass of the bar, because its
            // position depends on the laid-out width. With left 0, right 600, a label 100 wide and
            // a score of 0.5, x = 0.5 × (600 − 0 − 100) + 0 − 84 = 166, and y is the bar's top
            // plus 9.
            mGripProgressBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    TextView mometerTv = (TextView) mGripFl.findViewById(R.id.full_profile_progress_tv);
                    mometerTv.setTextColor(getActivity().getResources().getColor(R.color.white));
                    NFontContainer.setFont(App.latoBold, new TextView[]{mometerTv});
                    mometerTv.setTextSize(13);
                    mometerTv.setText(String.valueOf(gripStrength) + "%");
                    float newMetrePosition = gripPercentage * (right - left - mometerTv.getWidth()) + left - 84;
                    mometerTv.setX(newMetrePosition);
                    mometerTv.setY(top + 9);
                }
            });
        } else {
            mGripLl.setVisibility(View.GONE);
        }

        // With the default flag the toolbar is hidden. BUNDLE_SHOW_TOOLBAR is checked second, so
        // when it is true it shows the toolbar again and overrides the flag.
        if (shouldShowToolbar) toolbar.setVisibility(View.GONE);
        if (getArguments().getBoolean("BUNDLE_SHOW_TOOLBAR")) toolbar.setVisibility(View.VISIBLE);

        // Draws the bundled user at once. With no user, updateViews only stores null and returns,
        // leaving the loading overlay up until the user request answers.
        updateViews(user);
    }

    /**
     * Safe to call before the views exist: the flag alone then makes initResources hide the
     * toolbar, unless BUNDLE_SHOW_TOOLBAR is set.
     */
    public void removeToolbar() {
        shouldShowToolbar = true;
        if (toolbar != null) toolbar.setVisibility(View.GONE);
    }

    /**
     * Meetings are refetched on each resume only while the fragment is marked visible to the user,
     * so resumed pages that are off screen make no request.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (!getUserVisibleHint()) return;
        getMeeting();
    }

    /**
     * When the fragment becomes visible while it is already resumed, onResume runs again so the
     * meetings are refetched at that moment.
     */
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        if(isVisibleToUser && isResumed()){
            onResume();
            return;
        }
    }

    /**
     * Posts a Skip answer for this user in the community, asks the recommendation list to drop the
     * card through a local broadcast, and closes the screen reporting false.
     */
    private void onDecline() {
        if (community == null || user == null) {
            swipeButtonsFl.setVisibility(View.GONE);
            return;
        }

        boolean artificialMatch = getArguments().getBoolean("BUNDLE_ARTIFICIAL_MATCH");

        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());

        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
        // Both branches send the same request; the artificial flag only adds the tracked event.
        if (artificialMatch) {
            mixpanelAPI.track("Grip - Full Profile Manual Skip");
            postAnswer(user.getId().intValue(), community.getId(), 0, artificialMatch);
        } else {
            postAnswer(user.getId().intValue(), community.getId(), 0);
        }

        dismiss(false);
    }

    /**
     * Answers Interested. If the other user already said yes, the match dialog is shown and
     * nothing is posted from here; otherwise a yes is posted. On both paths the screen closes
     * reporting true.
     */
    private void onAccept() {
        if (community == null || user == null) {
            swipeButtonsFl.setVisibility(View.GONE);
            return;
        }

        // A getDidAnswerYes value of 1 means this answer completes a match; any other value posts
        // a plain yes.
        boolean didMatch = user.getDidAnswerYes() == 1 ? true : false;
        boolean artificialMatch = getArguments().getBoolean("BUNDLE_ARTIFICIAL_MATCH");
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(new Intent("BROADCAST_RECOMMENDATION_LIST_DELTE"));
        MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());

        if (didMatch) {
            showMatchDialog(user, community.getId(), artificialMatch);
        } else {
            if (artificialMatch) {
                mixpanelAPI.track("Grip - Full Profile Manual Interested");
                postAnswer(user.getId().intValue(), community.getId(), 1, artificialMatch);
            } else {
                postAnswer(user.getId().intValue(), community.getId(), 1);
            }
        }

        // dismiss also sets mAnswerDismissed, so cancelling the match dialog afterwards does not
        // report a second answer.
        dismiss(true);
    }

    /**
     * The dialog receives the user, the community id and the artificial flag as arguments, and
     * reports back through the MatchDialogListener methods of this fragment.
     */
    private void showMatchDialog(User user, long communityId, boolean artificialMatch) {
        if (artificialMatch) {
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
            mixpanelAPI.track("Grip - Full Profile Manual Interested");
        }

        SwipeMatchDialogFragment dialog = new SwipeMatchDialogFragment();
        dialog.setMatchDialogListener(this);

        Bundle bundle = new Bundle();
        bundle.putSerializable("BUNDLE_USER", user);
        bundle.putLong("BUNDLE_COMMUNITY", communityId);
        bundle.putBoolean("BUNDLE_ARTIFICIAL_MATCH", artificialMatch);
        dialog.setArguments(bundle);

        // Shown through the activity's fragment manager rather than this fragment's child manager.
        dialog.show(getActivity().getSupportFragmentManager(), SwipeMatchDialogFragment.class.getName());
    }

    /**
     * Marks the answer as given, tracks the dismiss, pops this screen when isResumedOnly allows,
     * and tells the answer listener 200 ms later. The getContext check skips tracking once the
     * fragment has lost its context.
     */
    private void dismiss(final boolean accept) {
        mAnswerDismissed = true;
        if (getContext() != null) {
            MixpanelAPI mixpanelAPI = MixpanelAPI.getInstance(getContext(), Properties.getInstance().getMixpanelKey());
            mixpanelAPI.track("Grip - Full Profile Dismiss");
            mixpanelAPI.track("Grip - Full Profile Time Spent");
        }
        if (isResumedOnly())
            getMainFragmentActivity().popBackStack();
        // A Handler built without a Looper uses the calling thread's looper; from the click
        // handlers that is the main thread, so the listener also runs there.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mDetailedProfileAnswerListener != null)
                    mDetailedProfileAnswerListener.onAnswer(accept);
            }
        }, 200);
    }

    /**
     * Posts the answer with the artificial flag set to false.
     */
    private void postAnswer(long userId, long communityId, int answerInt) {
        postAnswer(userId, communityId, answerInt, false);
    }

    /**
     * Hides the swipe buttons first so the same answer cannot be sent again while the request
     * runs. An answerInt of 1 sends "yes" and any other value sends "no". The artificialMatch
     * argument is not part of the request.
     */
    private void postAnswer(long userId, long communityId, int answerInt, boolean artificialMatch) {
        swipeButtonsFl.setVisibility(View.GONE);
        String answer = answerInt == 1 ? "yes" : "no";
        Call<BaseModel<Answer>> call = RetrofitApi.getInstance().getApiInterface().postAnswer(communityId, answer, userId);
        call.enqueue(new Callback<BaseModel<Answer>>() {
            @Override
            public void onResponse(Call<BaseModel<Answer>> call, Response<BaseModel<Answer>> response) {
                // On an error the buttons come back with a toast, but only while the view still
                // exists; a successful response changes nothing further.
                if (!response.isSuccessful()) {
                    if (getView() != null) {
                        swipeButtonsFl.setVisibility(View.VISIBLE);
                        NToast.execute(getActivity(), App.data.getTranslation().errorConnectionAlertText);
                    }
                    NLog.e(TAG, response.message());
                    return;
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Answer>> call, Throwable t) {
                if (getView() != null) {
                    swipeButtonsFl.setVisibility(View.VISIBLE);
                    NToast.execute(getActivity(), App.data.getTranslation().errorConnectionAlertText);
                }
            }
        });
    }

    /**
     * Inflates the empty menu and then clears it, so this screen adds no items to the options
     * menu.
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        inflater.inflate(R.menu.empty, menu);
        menu.clear();
        super.onCreateOptionsMenu(menu, inflater);
    }

    private void sendLinkedInInvite() {
        if (connectPb != null) connectPb.setVisibility(View.VISIBLE);
        connectOnLinkedInBtn.setEnabled(false);
        connectOnLinkedInBtn.setText("");
        if (connectPb != null) connectPb.setVisibility(View.GONE);
        connectOnLinkedInBtn.setEnabled(true);
        connectOnLinkedInBtn.setText(App.data.getTranslation().conversationConnectOnLinkedIn);
    }

    @Override
    public int getLayoutResource() {
        return R.layout.detailed_layout_card;
    }

    /**
     * Blanks the user-specific texts so that nothing from the layout shows before a user has been
     * drawn.
     */
    private void clearTexts() {
        nameTv.setText("");
        locationTv.setText("");
        jobsHeaderTv.setText("");
    }

    /**
     * Base-class hook that starts the user request.
     */
    @Override
    public void setFragment() {
        getUser();
    }

    /**
     * Redraws the profile from user, meetingToDisplay and mBottomButtonsType. Every request
     * callback and initResources call it, so it must stay safe to repeat: each section sets both
     * its text and its visibility, and fillRtmAndGrip adds list rows and the grip listener only
     * once.
     */
    private void updateViews(final User user) {
        // The field is replaced before the null check, so a null argument also clears the stored
        // user.
        this.user = user;

        if (user == null) return;

        // Loads the profile picture at large size with a circle transform.
        App.loadImage(profileImgIv, user.getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);

        // A null or empty headline hides the headline text; a later user with a headline shows it
        // again.
        if(user.getHeadline() != null && !user.getHeadline().equals("")) {
            mHeadlineDescriptionTv.setText(user.getHeadline());
            mHeadlineDescriptionTv.setVisibility(View.VISIBLE);
        } else {
            mHeadlineDescriptionTv.setVisibility(View.GONE);
        }

        if (user.getName() != null) {
            nameTv.setText(user.getName());
            nameTv.setVisibility(View.VISIBLE);
        } else {
            nameTv.setVisibility(View.GONE);
        }

        if (user.getLocation() != null) {
            locationTv.setText(user.getLocation());
            locationTv.setVisibility(View.VISIBLE);
        } else {
            // Location is hidden here and shown again for a later user with a location.
            locationTv.setVisibility(View.GONE);
        }

        // Both the industry object and its name must be present; otherwise the whole industry
        // layout is hidden.
        if(user.getJobIndustry() != null && user.getJobIndustry().getJobIndustry() != null) {
            mIndustryValueTv.setText(user.getJobIndustry().getJobIndustry());
            mProfileIndustryLl.setVisibility(View.VISIBLE);
        } else {
            mProfileIndustryLl.setVisibility(View.GONE);
        }

        // A null or empty category hides the category layout.
        if(user.getProfileCategory() != null && user.getProfileCategory().length() > 0) {
            mProfileCategoryValueTv.setText(user.getProfileCategory());
            mProfileCategoryLl.setVisibility(View.VISIBLE);
        } else {
            mProfileCategoryLl.setVisibility(View.GONE);
        }

        if (user.getSummary() != null && user.getSummary().length() > 0) {
            mSummaryDescriptionTv.setText(user.getSummary());
            mSummaryTitleTv.setVisibility(View.VISIBLE);
            mSummaryDescriptionTv.setVisibility(View.VISIBLE);
        } else {
            // A missing summary hides the title and text together. A later user with a summary
            // shows both again.
            mSummaryTitleTv.setVisibility(View.GONE);
            mSummaryDescriptionTv.setVisibility(View.GONE);
        }

        // Fills the reasons to meet and the grip meter for users that arrive after initResources.
        fillRtmAndGrip(user);

        //DISPLAY MEETING STUFF
        if(meetingToDisplay == null) {
            mMeetingFl.setVisibility(View.GONE);
        } else {
            mMeetingFl.setVisibility(View.VISIBLE);
            switch (meetingToDisplay.getStatus()) {
                // An accepted meeting gets a negative button and a Reschedule button; the header
                // names the requestor in both cases.
                case "accepted":
                    // Only the negative button's label depends on who requested: Cancel when the
                    // profile user is the requestor, Decline otherwise. Both send "declined" for
                    // the current user and refetch the meeting on success, and a failure shows a
                    // toast while the view exists.
                    if(user.getId().intValue() == meetingToDisplay.getRequestorId()) {
                        mMeetingHeaderTv.setText(App.data.getTranslation().meetingsScheduledMeetingHeader.replace("[user_name]", meetingToDisplay.getRequestor()));
                        mMeetingNegativeButton.setText(App.data.getTranslation().utilCancel);
                        mMeetingNegativeButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                // The listener reads meetingToDisplay when clicked, not when it
                                // was set, so it acts on the latest fetched meeting.
                                RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(String.valueOf(meetingToDisplay.getMeetingId()), App.getCurrentUserIdString(), new PostMeetingAccept("declined")).enqueue(new Callback<BaseModel<MessageReturn>>() {
                                    @Override
                                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                                        if(!response.isSuccessful()) {
                                            NLog.e(TAG, response.message());
                                            return;
                                        }
                                        getMeeting();
                                    }

                                    @Override
                                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                                        if (getView() != null)
                                            NToast.execute(getActivity(), App.data.getTranslation().errorConnectionAlertText);
                                    }
                                });

                            }
                        });
                    } else {
                        mMeetingHeaderTv.setText(App.data.getTranslation().meetingsScheduledMeetingHeader.replace("[user_name]", meetingToDisplay.getRequestor()));
                        mMeetingNegativeButton.setText(App.data.getTranslation().meetingsDeclineButton);
                        mMeetingNegativeButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(String.valueOf(meetingToDisplay.getMeetingId()), App.getCurrentUserIdString(), new PostMeetingAccept("declined")).enqueue(new Callback<BaseModel<MessageReturn>>() {
                                    @Override
                                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                                        if(!response.isSuccessful()) {
                                            NLog.e(TAG, response.message());
                                            return;
                                        }
                                        getMeeting();
                                    }

                                    @Override
                                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                                        if (getView() != null)
                                            NToast.execute(getActivity(), App.data.getTranslation().errorConnectionAlertText);
                                    }
                                });

                            }
                        });
                    }
                    // Rescheduling first checks the meeting limit with this meeting's id. When the
                    // limit is not hit, the form opens with reschedule true and the meeting id,
                    // and closing it refetches the meeting.
                    mMeetingPositiveButton.setText(App.data.getTranslation().meetingsRescheduleButton);
                    mMeetingPositiveButton.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            App.getInstance().meetingUtil.getInstance().checkMeetingLimit(getActivity(), user.getId().intValue(), meetingToDisplay != null ? String.valueOf(meetingToDisplay.getMeetingId()) : null, new MeetingUtil.OnMeetingLimit() {
                                @Override
                                public void onMeetingLimitNotHit() {
                                    CreateMeetingFragment createMeetingFragment = new CreateMeetingFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putSerializable("user", user);
                                    bundle.putBoolean("reschedule", true);
                                    bundle.putInt("meeting_id", meetingToDisplay.getMeetingId());
                                    createMeetingFragment.setArguments(bundle);
                                    createMeetingFragment.setListener(new CreateMeetingFragment.CreateMeetingDismissListener() {
                                        @Override
                                        public void didDismissMeetingCreation() {
                                            getMeeting();
                                        }
                                    });
                                    getMainFragmentActivity().addFragment(createMeetingFragment, bundle, CreateMeetingFragment.class.getName(), "Right", "Right");
                                }

                                @Override
                                public void onMeetingLimitHit() {

                                }
                            });
                        }
                    });
                    break;
                case "pending":
                    // Taken when the current user is the requestor, or when the meeting is flagged
                    // for rescheduling.
                    if(String.valueOf(meetingToDisplay.getRequestorId()).equals(App.getCurrentUserIdString()) || meetingToDisplay.isNeedReschedule()) {
                        //Outbound
                        mMeetingHeaderTv.setText(App.data.getTranslation().meetingsPendingMeetingFromYou.replace("[user_name]", user.getName()));
                        mMeetingNegativeButton.setText(App.data.getTranslation().utilCancel);
                        mMeetingNegativeButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(String.valueOf(meetingToDisplay.getMeetingId()), App.getCurrentUserIdString(), new PostMeetingAccept("declined")).enqueue(new Callback<BaseModel<MessageReturn>>() {
                                    @Override
                                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                                        if(!response.isSuccessful()) {
                                            NLog.e(TAG, response.message());
                                            return;
                                        }
                                        getMeeting();
                                    }

                                    @Override
                                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                                        if (getView() != null)
                                            NToast.execute(getActivity(), App.data.getTranslation().errorConnectionAlertText);
                                    }
                                });
                            }
                        });
                        // Rescheduling a pending outbound request opens the form directly, without
                        // the meeting limit check that the accepted branch makes.
                        mMeetingPositiveButton.setText(App.data.getTranslation().meetingsRescheduleButton);
                        mMeetingPositiveButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                CreateMeetingFragment createMeetingFragment = new CreateMeetingFragment();
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("user", user);
                                bundle.putBoolean("reschedule", true);
                                bundle.putInt("meeting_id", meetingToDisplay.getMeetingId());
                                createMeetingFragment.setArguments(bundle);
                                createMeetingFragment.setListener(new CreateMeetingFragment.CreateMeetingDismissListener() {
                                    @Override
                                    public void didDismissMeetingCreation() {
                                        getMeeting();
                                    }
                                });
                                getMainFragmentActivity().addFragment(createMeetingFragment, bundle, CreateMeetingFragment.class.getName(), "Right", "Right");
                            }
                        });
                    } else {
                        //Inbound
                        mMeetingHeaderTv.setText(App.data.getTranslation().meetingsPendingMeetingForYou.replace("[user_name]", meetingToDisplay.getRequestor()));
                        mMeetingNegativeButton.setText(App.data.getTranslation().meetingsDeclineButton);
                        mMeetingNegativeButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(String.valueOf(meetingToDisplay.getMeetingId()), App.getCurrentUserIdString(), new PostMeetingAccept("declined")).enqueue(new Callback<BaseModel<MessageReturn>>() {
                                    @Override
                                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                                        if(!response.isSuccessful()) {
                                            NLog.e(TAG, response.message());
                                            return;
                                        }
                                        getMeeting();
                                    }

                                    @Override
                                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                                        if (getView() != null)
                                            NToast.execute(getActivity(), App.data.getTranslation().errorConnectionAlertText);
                                    }
                                });

                            }
                        });
                        mMeetingPositiveButton.setText(App.data.getTranslation().meetingsAcceptButton);
                        mMeetingPositiveButton.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(String.valueOf(meetingToDisplay.getMeetingId()), App.getCurrentUserIdString(), new PostMeetingAccept("accepted")).enqueue(new Callback<BaseModel<MessageReturn>>() {
                                    @Override
                                    public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                                        if(!response.isSuccessful()) {
                                            NLog.e(TAG, response.message());
                                            return;
                                        }
                                        getMeeting();
                                    }

                                    @Override
                                    public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                                        if (getView() != null)
                                            NToast.execute(getActivity(), App.data.getTranslation().errorConnectionAlertText);
                                    }
                                });

                            }
                        });
                    }
                    break;
            }

            // A status other than accepted or pending still shows the panel, with the header and
            // buttons left from an earlier draw. Date and times are formatted in the meeting's own
            // timezone, and the time line reads start and end joined by " - ".
            String date = NewDateUtils.getInstance().formatDetailedProfileMeetingDate(meetingToDisplay.getDateStart(), meetingToDisplay.getTimezone());
            String dateStartString = NewDateUtils.getInstance().formatTime(meetingToDisplay.getDateStart(), meetingToDisplay.getTimezone());
            String dateEndString = NewDateUtils.getInstance().formatTime(meetingToDisplay.getDateEnd(), meetingToDisplay.getTimezone());
            mMeetingDateTv.setText(date);
            mMeetingTimeTv.setText(String.format("%s - %s", dateStartString, dateEndString));
            mMeetingLocationTv.setText(meetingToDisplay.getLocation());
            // A null or empty message hides the comment line.
            if(meetingToDisplay.getMessage() != null && meetingToDisplay.getMessage().length() > 0) {
                mMeetingCommentTv.setVisibility(View.VISIBLE);
                mMeetingCommentTv.setText(meetingToDisplay.getMessage());
            } else {
                mMeetingCommentTv.setVisibility(View.GONE);
            }
        }

        // ProfileViewController fills the remove-handshake button, common connections, skills and
        // job titles inside parentView. The button gets this fragment, so a deletion comes back
        // through onMatchDeleted.
        ProfileViewController.initRemoveHandshakeButton(user, mBottomButtonsType, parentView, this);
        ProfileViewController.initConnections(getActivity(), user, parentView);
        ProfileViewController.initSkills(getActivity(), user, parentView);
        ProfileViewController.initJobTitles(getActivity(), user, parentView);
        // Reached only with a user, so the overlay stays up until one has been drawn.
        loadingFl.setVisibility(View.GONE);
    }

    /**
     * Draws the same reasons-to-meet list and grip meter as initResources, for a user that arrives
     * from a response.
     */
    private void fillRtmAndGrip(final User user) {
        // An adapter that already has rows means the list was drawn before, so it is left alone.
        if (user.getRtms() != null && user.getRtms().size() > 0 && rtmListAdapter.getCount() == 0) {
            rtmListAdapter.addElements(user.getRtms());
            mRTMLv.setVisibility(View.VISIBLE);
            mRtmLl.setVisibility(View.VISIBLE);
            LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mRTMLv.getLayoutParams();
            int dip;
            float desity = mRTMLv.getResources().getDisplayMetrics().density;
            if (desity == 3.5f) dip = 175;
            else if (desity == 3.0f) dip = 200;
            else if (desity == 2.0f) dip = 110;
            else dip = 95;
            // Uses the same row heights as initResources: at density 2.0, five reasons give 5 ×
            // (110 − 5) = 525 pixels.
            if (user.getRtms().size() > 4) dip = dip - 5;
            params.height = dip * user.getRtms().size();
            mRTMLv.setLayoutParams(params);
            mRTMCountTv.setText(String.valueOf(user.getRtms().size()));
            rtmListAdapter.notifyDataSetChanged();
        }
        // A grip section that is already visible means its layout listener is already attached, so
        // a second one is not added. A null or non-positive score leaves the section as it is.
        if (mGripLl.getVisibility() != View.VISIBLE && user.getRtmScore() != null && user.getRtmScore() > 0) {
            mGripLl.setVisibility(View.VISIBLE);
            final float gripPercentage = Float.parseFloat(user.getRtmScore().toString());
            final int gripStrength = (int) (gripPercentage * 100);
            mGripProgressBar.setProgress(gripStrength);
            mGripProgressBar.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    TextView mometerTv = (TextView) mGripFl.findViewById(R.id.full_profile_progress_tv);
                    // The colour is read through the bar's own resources, so this listener does
                    // not depend on getActivity.
                    mometerTv.setTextColor(v.getResources().getColor(R.color.white));
                    NFontContainer.setFont(App.latoBold, new TextView[]{mometerTv});
                    mometerTv.setTextSize(13);
                    mometerTv.setText(String.valueOf(gripStrength) + "%");
                    // The label is placed by the same formula as in initResources: the score times
                    // the room left beside the label, plus left, minus 84.
                    mometerTv.setX(gripPercentage * (right - left - mometerTv.getWidth()) + left - 84);
                    mometerTv.setY(top + 9);
                }
            });
        }
    }

    //region CALLS
    private void getUser() {
        // The grip progress bar is made visible before the request starts.
        if (mGripProgressBar != null) mGripProgressBar.setVisibility(View.VISIBLE);
        Call<BaseThingModel> call = RetrofitApi.getInstance().getApiInterface().getUser(App.data.getUser().getCurrentContainerId(), userId);
        call.enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                if(!response.isSuccessful()) {
                    ErrorHandler.onUnauthorized(getMainFragmentActivity(), response.code(), new ErrorHandler.OnOkDialogListener() {
                        @Override public void onOk() {
                            getUser();
                        }
                    });
                    NLog.e(TAG, response.message()); return;
                }

                // The response data replaces the stored user, and the screen is redrawn with it.
                updateViews(response.body().data);
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                ErrorHandler.onAPIConnectionError(getActivity(), false, new ErrorHandler.OnRetryDialogListener() {
                    @Override public void onRetry() {
                        getUser();
                    }

                    @Override public void onCancel() {
                    }
                });
            }
        });
    }
    //endregion CALLS

    @Override
    public void onDetach() {
        if (mDetailedProfileInterface != null) {
            mDetailedProfileInterface.onDetailedProfileFragmentDismissed();
        }
        super.onDetach();
    }

    public void setDetailedProfileInterface(DetailedProfileInterface mDetailedProfileInterface) {
        this.mDetailedProfileInterface = mDetailedProfileInterface;
    }

    /**
     * Called after the handshake with this user is removed; it returns to the swipe view, but only
     * when isResumedOnly allows.
     */
    @Override
    public void onMatchDeleted() {
        if (isResumedOnly())
            getMainFragmentActivity().popToSwipeView();
    }

    /**
     * Shows the LinkedIn dialog on a back-stack transaction. On success, a non-null user becomes
     * the app's user and is saved asynchronously before the dialog closes; on error, the
     * unauthorized dialog is shown with code 500 and its OK does nothing further.
     */
    private void startLoginDialog() {
        FragmentTransaction ft = getActivity().getSupportFragmentManager().beginTransaction();
        ft.addToBackStack(null);
        final LinkedInDialogFragment mLinkedInDialogFragment = new LinkedInDialogFragment();
        mLinkedInDialogFragment.setOnLinkedInDialogListener(new LinkedInDialogFragment.OnLinkedInDialogListener() {
            @Override
            public void onLoginSucces(UserLogged user) {
                if (user != null) {
                    App.getInstance().setUser(user);
                    App.getInstance().saveDataAsync();
                }
                if (mLinkedInDialogFragment != null)
                    mLinkedInDialogFragment.dismiss();
            }

            @Override
            public void onLoginError() {
                ErrorHandler.onUnauthorized(getMainFragmentActivity(), 500, new ErrorHandler.OnOkDialogListener() {
                    @Override public void onOk() {
                    }
                });
            }
        });
        mLinkedInDialogFragment.show(ft, mLinkedInDialogFragment.getClass().getSimpleName());
    }

    /**
     * Opens the chat with the matched user from the match dialog.
     */
    @Override
    public void onMatchDialogMessage(User user) {
        getMainFragmentActivity().showChatDialog(user.getId().intValue(), false);
    }

    @Override
    public void onMatchDialogRequestMeeting(User user) {

    }

    @Override
    public void onMatchDialogCancel(User user) {
        // Closing the match dialog counts as an accepted answer, unless one was already given.
        if (!mAnswerDismissed) dismiss(true);
    }

    public void setDetailedProfileAnswerListener(DetailedProfileAnswerListener mDetailedProfileAnswerListener) {
        this.mDetailedProfileAnswerListener = mDetailedProfileAnswerListener;
    }

    /**
     * Sets section titles and button labels from the current translation.
     */
    private void setTranslations() {
        mHeadlineTitleTv.setText(App.data.getTranslation().profileHeadlineTitle);
        mGripTitleTv.setText(App.data.getTranslation().profileGripTitle);
        mSummaryTitleTv.setText(App.data.getTranslation().profileSectionHeaderBiography);
        mIndustryTitleTv.setText(App.data.getTranslation().profileIndustryTitle);
        mProfileCategoryTitleTv.setText(App.data.getTranslation().editProfileCategoryTitle);
        acceptBtn.setText(App.data.getTranslation().swipeScreenCardInterested);
        declineBtn.setText(App.data.getTranslation().swipeScreenCardSkip);
        mAlreadySwipedButton.setText(App.data.getTranslation().profileAlreadySwiped);
        mSendMessageBtn.setText(App.data.getTranslation().matchSendMessageButtonTitle);
        mReasonToMeetTv.setText(App.data.getTranslation().profileReasonsToMeetTitle);
    }

    /**
     * Implemented by whoever opened this screen; it is called from onDetach.
     */
    public interface DetailedProfileInterface {
        void onDetailedProfileFragmentDismissed();
    }

    /**
     * Told by dismiss, 200 ms later, whether the viewer chose Interested (true) or Skip (false);
     * cancelling the match dialog also reports true.
     */
    public interface DetailedProfileAnswerListener {
        void onAnswer(boolean didAccept);
    }

    /**
     * Opens the given string as a URI with ACTION_VIEW; null does nothing.
     */
    private void openProfilePage(String packageName) {
        if (packageName != null) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(packageName));
            startActivity(intent);
        }
    }

    /**
     * Returns true when the package manager finds the package, and false when it throws
     * NameNotFoundException.
     */
    private boolean isPackageInstalled(String packagename, Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Fetches meetings with this user and keeps only the first one. A non-empty result hides the
     * request button and shows the panel; an empty one clears meetingToDisplay. Failures are
     * ignored and keep the previous meeting.
     */
    private void getMeeting() {
        RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(userId).enqueue(new Callback<BaseArrayModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Meeting>> call, Response<BaseArrayModel<Meeting>> response) {
                if(!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    return;
                }

                ArrayList<Meeting> meetings = new ArrayList<>();
                meetings.addAll(response.body().data);
                if(meetings.size() > 0) {
                    meetingToDisplay = meetings.get(0);
                    mRequestMeetingButton.setVisibility(View.GONE);
                    mMeetingFl.setVisibility(View.VISIBLE);
                } else {
                    meetingToDisplay = null;
                }
                // Redraws with the stored user. When no user has arrived yet, updateViews returns
                // early, and the later user response redraws with this meeting.
                updateViews(user);
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Meeting>> call, Throwable t) {

            }
        });
    }

    /**
     * For the listed statuses, shows one of the three bottom frames: the swipe buttons when there
     * is no connection, the send-message button when connected, and the already-swiped button when
     * the viewer was interested or skipped. A status not listed leaves the frames as they were.
     */
    private void applyBottomButtons () {
        switch (mBottomButtonsType) {
            case NONE:
                mSendMessageFl.setVisibility(View.GONE);
                mAlreadySwipedButtonFl.setVisibility(View.GONE);
                swipeButtonsFl.setVisibility(View.VISIBLE);
                break;
            case CONNECTED:
                swipeButtonsFl.setVisibility(View.GONE);
                mAlreadySwipedButtonFl.setVisibility(View.GONE);
                mSendMessageFl.setVisibility(View.VISIBLE);
                break;
            case INTERESTED:
            case SKIPPED:
                swipeButtonsFl.setVisibility(View.GONE);
                mSendMessageFl.setVisibility(View.GONE);
                mAlreadySwipedButtonFl.setVisibility(View.VISIBLE);
                break;
        }
    }
}
