/*
 * Feeds profile cards to a SwipeFlingAdapterView, one card per User in the shared users list. Each
 * card shows name, headline, summary, links, represented relations, RTM entries, speaker sessions,
 * a map link, and meeting and connection controls. getView inflates or reuses a layout_card_thing
 * view, sets its inset and elevation from its position, stores its holder in viewHolder and its
 * user in user, then calls initCard, which fans out to the section helpers. Those helpers read and
 * write through viewHolder and user, so they act on the card bound last and must run after getView
 * has set both. Connection status and the swipe area are decided from users.get(0), which
 * setConnection refreshes asynchronously before redrawing. Outward actions go through
 * OnProfileCardLinkedListener, SwipesEndpoint and fragments added on MainFragmentActivity.
 */
package com.zenredor.util.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.fragments.FullscreenPhotoFragment;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.menu.swipe.SwipeScrollView;
import com.zenredor.networking.SwipesEndpoint;
import com.zenredor.profile.ThingPopupFragment;
import com.zenredor.util.NetworkUtils;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.RepresentativesViewHolder;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Connection;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.HostedBuyerInfo;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.Relation;
import com.zenredor.util.retrofit.models.Rtm;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.TimeZone;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ProfileCardLinkedAdapter extends BaseAdapter {
    public static final String TAG = ProfileCardLinkedAdapter.class.getSimpleName();
    private Context context;
    /**
     * Inset per stacking step, as a fraction of the fling view's height. With cardHeight 1000,
     * (int)(1000 * 0.014) gives 14 px per step.
     */
    private float behindCardRatio = 0.014f;
    /**
     * cardHeight and cardWidth stay 0 until the fling view's first global layout. A card bound
     * before that gets margin 0 on every side except the 2 dp bottom stroke.
     */
    private int cardHeight;
    private int cardWidth;
    private SwipeFlingAdapterView mFlingAdapterView;
    /**
     * Height over width of the fling view, used to turn the horizontal inset into a vertical one;
     * a 1000 by 500 view gives 2.0.
     */
    private float cardRatio;
    /**
     * User of the latest getView call, or null past the end of the list. initCard's helpers,
     * setIconsUI, updateSmallMeetingButton and setConnection read it, so its value changes
     * whenever any card is rebound.
     */
    private User user;
    /**
     * Only 0 and 1 are tested. 0 turns card scrolling off, and 1 adds the meeting, icon-row and
     * connection setup in initCard. Any other value scrolls like 1 but binds like 0.
     */
    private int cardType = 0;
    private int connection;
    /**
     * When false, initCard skips the setConnectionUI call it makes after the request-button setup.
     * The swipe area itself is still decided by updateSwipeActionButtons.
     */
    private boolean allowToSwipeActions = true;
    /**
     * Receives every outward card action and is called without a null check, so the constructor
     * must be given a non-null listener.
     */
    private OnProfileCardLinkedListener onProfileCardLinkedListener;

    private Activity activity;


    /**
     * Compared case-insensitively against "exhibitor_list". That value shows the summary header,
     * hides the request-meeting button, and hides the swipe area when a connection status exists.
     * The empty default and any other value take the normal path.
     */
    private String layout = "";
    /**
     * The caller's list is kept by reference, so later edits by the caller show up here on the
     * next getCount or getView.
     */
    private ArrayList<User> users = new ArrayList<>();
    /**
     * When false, no listener is put on the card image, so tapping it opens nothing; it defaults
     * to true with the four-argument constructor.
     */
    private boolean showFullscreenImages = true;


    /**
     * Keeps the activity and its application context, which is used for inflating and for
     * resources. Measuring is deferred until the fling view has been laid out, because its size is
     * 0 before then.
     */
    public ProfileCardLinkedAdapter(ArrayList<User> users, final Activity activity, final SwipeFlingAdapterView flingAdapterView, OnProfileCardLinkedListener onProfileCardLinkedListener) {
        this.users = users;
        this.context = activity.getApplicationContext();
        this.activity = activity;
        this.mFlingAdapterView = flingAdapterView;
        flingAdapterView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // The listener removes itself first, so the size is captured once. Later resizes
                // of the fling view do not update cardHeight, cardWidth or cardRatio.
                flingAdapterView.getViewTreeObserver().removeOnGlobalLayoutListener(this);
                cardHeight = flingAdapterView.getHeight();
                cardWidth = flingAdapterView.getWidth();
                // Float division keeps the fraction: integer division of 1000 by 600 would give 1
                // instead of about 1.67.
                cardRatio = (float) cardHeight / (float) cardWidth;

                flingAdapterView.requestLayout();
            }
        });
        this.onProfileCardLinkedListener = onProfileCardLinkedListener;
    }


    public ProfileCardLinkedAdapter(ArrayList<User> users, final Activity activity, final SwipeFlingAdapterView flingAdapterView, OnProfileCardLinkedListener onProfileCardLinkedListener, boolean showFullscreenImages) {
        // Delegates so the layout listener and all fields are set up the same way, then overrides
        // the default of true.
        this(users, activity, flingAdapterView, onProfileCardLinkedListener);
        this.showFullscreenImages = showFullscreenImages;
    }

    public void setConnection(int connection){
        this.connection = connection;
    }

    @Override
    public int getCount() {
        return users.size();
    }

    @Override
    public User getItem(int i) {
        // Indexes at or past the end give null instead of throwing, and initCard then leaves the
        // card as it was. Negative indexes still reach users.get and throw.
        if (i >= users.size()) {
            return null;
        }
        return users.get(i);
    }

    @Override
    public long getItemId(int i) {
        // -1 signals an index past the end; otherwise the user's id serves as the item id.
        if (i >= users.size()) {
            return -1;
        }
        return users.get(i).getId();
    }

    //Which layout is to be used
    public void setLayoutType(String layout) { this.layout = layout; }

    //Sets the card type - Meetings (1) additionally shows the icon buttons and meeting state
    public void setCardType(int cardType){
        this.cardType = cardType;
    }

    //Allow swipe actions on the cards or not
    public void setAllowToSwipeActions(boolean allow){
        this.allowToSwipeActions = allow;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Cleared before each bind. Both branches below assign it before initCard or any helper
        // reads it.
        viewHolder = null;
        if (view == null) {
            LayoutInflater inflater = LayoutInflater.from(context);
            // Inflated against the parent so the layout params are correct, but not attached; the
            // fling view attaches it itself.
            view = inflater.inflate(R.layout.layout_card_thing, viewGroup, false);
            viewHolder = new CardViewHolder(view);

            //Set scrolling capability for the 'match' overview: Details displayed on a scrollview
            if(cardType == 0){
                //Disable scrolling: No details to scroll through
                viewHolder.swipeScrollView.setScroll(false);
            }
            else{
                viewHolder.swipeScrollView.setScroll(true);
            }

            // Everything from here to setTag is setup that does not depend on the user, done once
            // per inflated card. Reused views keep these texts, fonts and tints.
            viewHolder.cardView.setCardBackgroundColor(Color.WHITE);

            viewHolder.cardInterestedButton.setText(App.data.getTranslation().swipeScreenCardInterested);
            viewHolder.cardInterestedButton.setAllCaps(false);
            viewHolder.cardSkipButton.setText(App.data.getTranslation().swipeScreenCardSkip);
            viewHolder.cardSkipButton.setAllCaps(false);

            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsMeetBtn);
            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsLinkedinBtn);
            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsMessageBtn);
            UIUtils.setCompoundDrawablesGlobalTint(viewHolder.cardIconsMoreBtn);

            viewHolder.extraInfoLayoutTv.setText(App.data.getTranslation().exhibitorLinks);
            viewHolder.extraInfoWebsiteTv.setText(App.data.getTranslation().editCommunityWebsite);

            NFontContainer.setFont(App.latoBold, viewHolder.cardSkipButton, viewHolder.cardInterestedButton, viewHolder.cardNameTv, viewHolder.badgeFeatured);
            NFontContainer.setFont(App.latoRegular, viewHolder.cardLocation, viewHolder.cardBooth, viewHolder.cardHeadlineTv, viewHolder.cardFullSummaryTv, viewHolder.layoutCardSkillsOverlaySkipTv, viewHolder.layoutCardSkillsOverlayInterestedTv);

            viewHolder.badgeFeatured.setText(App.data.getTranslation().promotedThingLabel);
            UIUtils.setDrawableGlobalTint(viewHolder.badgeFeatured);

            viewHolder.layoutCardSkillsOverlaySkipTv.setText(App.data.getTranslation().communitiesSwipeLeftOverlay);
            viewHolder.layoutCardSkillsOverlayInterestedTv.setText(App.data.getTranslation().communitiesSwipeRightOverlay);
            UIUtils.setBackgroundDrawableGlobalTint(viewHolder.layoutCardSkillsOverlayInterestedTv);


            // The tag lets a reused convertView hand back the same holder instead of running the
            // ButterKnife lookups again.
            view.setTag(viewHolder);
        } else {
            viewHolder = (CardViewHolder) view.getTag();
        }

        // The unshifted index is saved first. The elevation below uses it, while the inset uses
        // the shifted value.
        viewHolder.position = position;
        user = getItem(position);
        viewHolder.boundUser = user;
        // Shifts the inset step down by one so indexes 0 and 1 share step 0: indexes 0, 1, 2 and 3
        // get steps 0, 0, 1 and 2.
        if (position > 0) {
            position--;
        }

        // Elevation falls as the index rises, so earlier cards sit above later ones. With 10 users
        // and max_visible_cards 4, num is 4: index 0 gets (4 - 0) * 2 + 2 = 10 dp, index 3 gets 4
        // dp, and index 4 gets 2 dp.
        int num = getCount();
        int maxCardsBehind = context.getResources().getInteger(R.integer.max_visible_cards);
        num = Math.min(num, maxCardsBehind);

        // View.setElevation exists only from API 21; older devices fall back to CardView's own
        // setCardElevation.
        if (Build.VERSION.SDK_INT >= 21) {
            viewHolder.cardView.setElevation(NScreenParameters.getDP((num - viewHolder.position) * 2 + 2));
        } else {
            viewHolder.cardView.setCardElevation(NScreenParameters.getDP((num - viewHolder.position) * 2 + 2));
        }

        final int STROKE_SIZE = NScreenParameters.getDP(2);

        // Worked example with cardHeight 1000 and cardRatio 2.0: index 3 has step 2, so margin =
        // 14 * 2 = 28 px and yMargin = (int)(28 * 2.0) = 56 px. The top margin set below is then
        // 112 px.
        int margin = (int) (cardHeight * behindCardRatio);
        margin *= position;
        int yMargin = (int) (margin * cardRatio);
        FrameLayout.LayoutParams lParam = (FrameLayout.LayoutParams) viewHolder.cardView.getLayoutParams();
        // Left and right insets are equal, so stacked cards stay centred. The top uses twice
        // yMargin, and the bottom always keeps a 2 dp stroke.
        lParam.setMargins(margin, yMargin * 2, margin, STROKE_SIZE);
        // Changing fields on the existing LayoutParams does not schedule a layout by itself, so a
        // layout is requested here.
        viewHolder.cardView.requestLayout();

        // Runs after viewHolder and user are set for this card, since everything it calls depends
        // on both.
        initCard(user);
        NLog.d(TAG, "ProfileCardLinkedinAdapter updated");

        return view;
    }


    /**
     * ButterKnife-bound holder stored as the view's tag. position is the list index from the
     * latest bind. The click handlers here read boundUser, which holds the user from this
     * holder's latest bind.
     */
    class CardViewHolder {
        public int position;
        public User boundUser;

        @Bind(R.id.card_swipe_scrollview)
        public SwipeScrollView swipeScrollView;

        @Bind(R.id.card_view)
        public CardView cardView;

        @Bind(R.id.card_ll)
        public LinearLayout cardLl;

        @Bind(R.id.card_summary_ll)
        public LinearLayout cardSummaryLl;

        @Bind(R.id.card_image_iv)
        public ImageView cardImage;

        @Bind(R.id.card_name_tv)
        public TextView cardNameTv;

        @Bind(R.id.card_location_tv)
        public TextView cardLocation;

        @Bind(R.id.card_thing_type)
        public TextView thingType;

        @Bind(R.id.card_booth)
        public TextView cardBooth;

        @Bind(R.id.booth_divider)
        public View cardBoothDivider;

        @Bind(R.id.card_headline_tv)
        public TextView cardHeadlineTv;

        @Bind(R.id.profile_save_headline_tv)
        public TextView profileSaveHeadlineTv;

        @Bind(R.id.represents_container_layout_ll)
        public LinearLayout representsContainerLayoutLl;

        @Bind(R.id.card_full_summary_tv)
        public TextView cardFullSummaryTv;

        @Bind(R.id.card_summary_header_tv)
        public TextView cardSummaryHeaderTv;

        @Bind(R.id.rtm_container_layout_ll)
        public LinearLayout rtmContainerLayoutLl;

        @Bind(R.id.extra_info_layout_tv)
        public TextView extraInfoLayoutTv;

        @Bind(R.id.extra_info_website_tv)
        public TextView extraInfoWebsiteTv;

        @Bind(R.id.extra_info_website_fl)
        public FrameLayout extraInfoWebsiteFl;

        @Bind(R.id.extra_info_twitter_tv)
        public TextView extraInfoTwitterTv;

        @Bind(R.id.extra_info_twitter_fl)
        public FrameLayout extraInfoTwitterFl;

        @Bind(R.id.extra_info_facebook_tv)
        public TextView extraInfoFacebookTv;

        @Bind(R.id.extra_info_facebook_fl)
        public FrameLayout extraInfoFacebookFl;

        @Bind(R.id.extra_info_linkedin_tv)
        public TextView extraInfoLinkedinTv;

        @Bind(R.id.extra_info_linkedin_fl)
        public FrameLayout extraInfoLinkedinFl;

        @Bind(R.id.extra_info_container_layout_ll)
        public LinearLayout extraInfoContainerLayoutLl;

        @Bind(R.id.card_skip_button)
        public Button cardSkipButton;

        @Bind(R.id.card_interested_button)
        public Button cardInterestedButton;

        @Bind(R.id.card_buttons_main_ll)
        public ViewGroup swipeActionButtonsContainer;

        @Bind(R.id.interested_status_container)
        public ViewGroup swipeActionStatusContainer;

        @Bind(R.id.interested_status_button)
        public TextView connectionStatusButton;

        @Bind(R.id.layout_card_skills_overlay_skip_tv)
        public TextView layoutCardSkillsOverlaySkipTv;

        @Bind(R.id.layout_card_skills_overlay_later_fl)
        public FrameLayout layoutCardSkillsOverlayLaterFl;

        @Bind(R.id.layout_card_skills_overlay_interested_tv)
        public TextView layoutCardSkillsOverlayInterestedTv;

        @Bind(R.id.layout_card_skills_overlay_interested_fl)
        public FrameLayout layoutCardSkillsOverlayInterestedFl;

        @Bind(R.id.rtm_container_seperator_v)
        public View rtmSeperatorView;

        @Bind(R.id.represents_container_seperator_v)
        public View representsSeperatorView;

        @Bind(R.id.card_summary_view)
        public View summarySeperatorView;

        @Bind(R.id.card_request_meeting_btn)
        public Button cardRequestMeetingBtn;

        @Bind(R.id.profile_meeting_layout_fl)
        public FrameLayout mMeetingFl;

        @Bind(R.id.profile_meeting_header_tv)
        public TextView mMeetingHeaderTv;

        @Bind(R.id.profile_meeting_date_tv)
        public TextView mMeetingDateTv;

        @Bind(R.id.profile_meeting_time_tv)
        public TextView mMeetingTimeTv;

        @Bind(R.id.profile_meeting_location_tv)
        public TextView mMeetingLocationTv;

        @Bind(R.id.profile_meeting_comment_tv)
        public TextView mMeetingCommentTv;

        @Bind(R.id.profile_meeting_right_btn)
        public Button mMeetingPositiveButton;

        @Bind(R.id.profile_meeting_left_btn)
        public Button mMeetingNegativeButton;

        @Bind(R.id.card_icons_meet_btn)
        public Button cardIconsMeetBtn;

        @Bind(R.id.card_icons_ll)
        public LinearLayout cardIconsContainer;

        @Bind(R.id.card_icons_more_btn)
        public Button cardIconsMoreBtn;

        @Bind(R.id.card_icons_message_btn)
        public Button cardIconsMessageBtn;

        @Bind(R.id.card_icons_linkedin_btn)
        public Button cardIconsLinkedinBtn;

        @Bind(R.id.badge_featured)
        public TextView badgeFeatured;

        @Bind(R.id.speaker_sessions_top_container)
        public View speakerSessionsTopContainer;

        @Bind(R.id.speaker_sessions_container)
        public ViewGroup speakerSessionsContainer;

        @Bind(R.id.speaker_sessions_title)
        public TextView speakerSessionsTitle;

        @Bind(R.id.view_on_map_title)
        public TextView linksTitle;

        @Bind(R.id.view_on_map_top_container)
        public View linksTopContainer;

        @Bind(R.id.view_on_map_text)
        public TextView viewOnMapText;

        @Bind(R.id.progress_container)
        public View progress;

        CardViewHolder(View view) {
            // Runs the ViewBinder for this class, which fills every @Bind field and attaches the
            // two @OnClick handlers. It throws if the layout lacks any of the ids.
            ButterKnife.bind(this, view);

        }

        @OnClick(R.id.view_on_map_item_container)
        public void onMapClick() {
            // With no external location id the tap is ignored. The map opens on the
            // MainFragmentActivity instance rather than on the adapter's activity.
            if(!TextUtils.isEmpty(boundUser.getDefaultMeetingLocationExternalId())) {
                FloorplanActivity.showMapActivity(MainFragmentActivity.getInstance(), boundUser.getDefaultMeetingLocationExternalId());
            }
        }

        @OnClick(R.id.interested_status_button)
        public void onInterestedStatusClick() {
            // Whether the removal targets a skip or an interest is read from users.get(0)'s
            // connection, which must be non-null here. The dialog text and the removed id come
            // from boundUser.
            boolean skipped = users.get(0).getConnectionWithUser().getStatus() == Connection.STATUS.SKIPPED;
            String message = skipped ? App.data.getTranslation().unswipeSkipDialogText : App.data.getTranslation().unswipeDialogText;
            // isFirstTimeUnswipe returns true, so every tap shows the confirmation dialog first.
            if (isFirstTimeUnswipe()) {
                final boolean isSkipped = skipped;
                // The message's {thing_name} placeholder is replaced by boundUser's name, and a
                // null name would make replace throw. No only dismisses the dialog; Ok performs
                // the removal.
                new AlertDialog.Builder(MainFragmentActivity.getInstance())
                        .setTitle(App.data.getTranslation().unswipeDialogHeader)
                        .setMessage(message.replace("{thing_name}", boundUser.getName()))
                        .setNegativeButton(App.data.getTranslation().utilNo, null)
                        .setPositiveButton(App.data.getTranslation().utilOk, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int i) {
                                // isSkipped is the final copy captured by this listener, so the
                                // skip-or-interest choice is fixed when the dialog opens.
                                doUnswipe(isSkipped);
                            }
                        })
                        .show();

            } else {
                doUnswipe(skipped);
            }
        }

        /**
         * Sends the matching removal request for the bound user's id, then puts this card's swipe
         * area into its progress state.
         */
        private void doUnswipe(boolean skipped) {
            if (skipped) {
                SwipesEndpoint.removeSkipSwipe(boundUser.getId());
            } else {
                SwipesEndpoint.removeInterestedSwipe(boundUser.getId());
            }
            // The swipe area switches to its progress view. It stays that way until initCard runs
            // for this card again, which resets it through updateSwipeActionButtons.
            swipeActionButtonsContainer.setVisibility(View.GONE);
            swipeActionStatusContainer.setVisibility(View.GONE);
            progress.setVisibility(View.VISIBLE);
        }

        private boolean isFirstTimeUnswipe() {
            return true;
        }

        private void setViewOnMap(User u) {
            NFontContainer.setFont(App.latoBold, linksTitle);
            linksTitle.setText(App.data.getTranslation().cardLinks);
            viewOnMapText.setText(App.data.getTranslation().cardViewOnMap);
            // A null container counts as no floorplan, so the links row is hidden.
            boolean floorplanAvailable = App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getFloorplanVenueId());
            //set map view only if this card is a booth and floorplan available
            if (!TextUtils.isEmpty(u.getDefaultMeetingLocationExternalId()) && floorplanAvailable) {
                linksTopContainer.setVisibility(View.VISIBLE);
            } else {
                linksTopContainer.setVisibility(View.GONE);
            }
        }

        private void setSpeakerSessions(final User user) {
            // Cleared before every bind so a reused card does not keep the previous user's session
            // rows.
            speakerSessionsContainer.removeAllViews();
            // A null wrapper, a null list and an empty list all hide the whole section.
            if(user.getSessions() != null && user.getSessions().getSessions() != null && !user.getSessions().getSessions().isEmpty()) {
                speakerSessionsTopContainer.setVisibility(View.VISIBLE);
                speakerSessionsTitle.setText(App.data.getTranslation().sessions_speaking_at);
                NFontContainer.setFont(App.latoBold, speakerSessionsTitle);

                for(final EventProgramItem item : user.getSessions().getSessions()) {
                    // Inflated with no parent, so the item root's own layout_ attributes are
                    // dropped and speakerSessionsContainer applies its default params when adding
                    // it.
                    final View sessionView = LayoutInflater.from(App.getInstance()).inflate(R.layout.item_speaker_profile_session, null);
                    TextView title = (TextView) sessionView.findViewById(R.id.title);
                    View colorIndicator = sessionView.findViewById(R.id.color_divider);
                    ImageView arrow = (ImageView) sessionView.findViewById(R.id.arrow_icon);
                    TextView location = (TextView) sessionView.findViewById(R.id.location);
                    TextView trackName = (TextView) sessionView.findViewById(R.id.track_name);
                    TextView sessionTime = (TextView) sessionView.findViewById(R.id.session_time);
                    View trackNameDivider = sessionView.findViewById(R.id.track_name_divider);
                    // One track colour drives the side indicator and the arrow tint. When a track
                    // name exists, it also colours the name text and its divider.
                    int trackColor = UIUtils.getTrackColor(item);
                    colorIndicator.setBackgroundColor(trackColor);
                    title.setText(item.getSessionName());
                    UIUtils.setImageTint(arrow, trackColor);
                    location.setText(item.getSessionLocation());
                    if(TextUtils.isEmpty(item.getSessionTrackName())) {
                        trackName.setVisibility(View.GONE);
                        trackNameDivider.setVisibility(View.GONE);
                    } else {
                        trackName.setVisibility(View.VISIBLE);
                        trackName.setText(item.getSessionTrackName());
                        trackName.setTextColor(trackColor);
                        trackNameDivider.setVisibility(View.VISIBLE);
                        UIUtils.setBackgroundDrawableTint(trackNameDivider, trackColor);
                    }

                    // Times are shown only when both start and end are positive; otherwise the
                    // freshly inflated time view keeps its layout default. Both times are
                    // formatted by NewDateUtils with the session's timezone.
                    if(item.getDateStart() > 0 & item.getDateEnd() > 0) {
                        SimpleDateFormat format = new SimpleDateFormat("HH:mm");
                        if(!TextUtils.isEmpty(item.getTimezone())) {
                            format.setTimeZone(TimeZone.getTimeZone(item.getTimezone()));
                        }
                        sessionTime.setText(String.format("%s - %s",
                                NewDateUtils.getInstance().formatTime(item.getDateStart(), item.getTimezone()),
                                NewDateUtils.getInstance().formatTime(item.getDateEnd(), item.getTimezone())));
                    }

                    NFontContainer.setFont(App.latoBold, title);
                    NFontContainer.setFont(App.latoRegular, sessionTime, location, trackName);

                    // item is final for each loop pass, so each row opens the details of its own
                    // session.
                    sessionView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            SessionDetailsFragment fragment = new SessionDetailsFragment();
                            Bundle args = new Bundle();
                            // The fragment receives both the session id and the parcelable session
                            // under these keys.
                            args.putString("ARGS_SESSION_ID", item.getId());
                            args.putParcelable("ARGS_SESSION", item);
                            MainFragmentActivity.getInstance().addFragment(fragment, args, SessionDetailsFragment.class.getName(), "Right", "Right");
                        }
                    });

                    speakerSessionsContainer.addView(sessionView);
                }
            } else {
                // Rows were already removed above, so this branch only hides the header and
                // container.
                speakerSessionsTopContainer.setVisibility(View.GONE);

            }
        }
    }

    /**
     * Holder of the card most recently passed through getView. The binding helpers below all write
     * through it, so calling them outside getView changes that last card, which is not necessarily
     * the one on top.
     */
    private CardViewHolder viewHolder;

    private void initCard(final User user) {
        //BIND DATA TO CARD UI
        NLog.i(TAG, "initCard");

        // getItem returns null for an index past the end. The card then keeps whatever the
        // previous bind left in its views.
        if (user == null) {
            NLog.d(TAG, "User is null");
            return;
        }

        //Show meeting request option
        if(cardType == 1) {
            // Order matters: setMeetingsUI sets the request button through updateMeetingButton.
            // setConnectionUI then may hide it for a CONNECTED user or redo it for other statuses.
            setMeetingsUI(user);
            setIconsUI();
            setConnectionUI();
        }
        else {
            // Plain cards drop the icon row and meeting panel and keep only the large request
            // button.
            viewHolder.cardIconsContainer.setVisibility(View.GONE);
            viewHolder.mMeetingFl.setVisibility(View.GONE);
            updateMeetingButton(user);
            viewHolder.cardRequestMeetingBtn.setAllCaps(false);
        }

        if (user.isPromoted()) {
            viewHolder.badgeFeatured.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badgeFeatured.setVisibility(View.GONE);
        }

        // Replaced on every bind so the tap requests a meeting with this bind's user, not a user a
        // recycled card showed earlier.
        viewHolder.cardRequestMeetingBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileCardLinkedListener.onRequestMeeting(user, false, 0);
            }
        });

        // A headline that is null, empty or only a single newline counts as missing and hides the
        // line.
        if (user.getHeadline() == null || user.getHeadline().length() == 0 || user.getHeadline().equalsIgnoreCase("\n")) {
            viewHolder.cardHeadlineTv.setVisibility(View.GONE);

        } else {
            viewHolder.cardHeadlineTv.setText(user.getHeadline());
            viewHolder.cardHeadlineTv.setVisibility(View.VISIBLE);
        }

        if (user.getName() != null) {
            viewHolder.cardNameTv.setText(user.getName());
            viewHolder.cardNameTv.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cardNameTv.setVisibility(View.GONE);
        }

        if (user.getSummary() != null && user.getSummary().length() != 0) {
            viewHolder.cardFullSummaryTv.setText(user.getSummary());
            viewHolder.cardFullSummaryTv.setVisibility(View.VISIBLE);
            viewHolder.summarySeperatorView.setVisibility(View.VISIBLE);
            // Only exhibitor lists show a translated header above the summary.
            if(layout != null && layout.equalsIgnoreCase("exhibitor_list")){
                viewHolder.cardSummaryHeaderTv.setVisibility(View.VISIBLE);
                viewHolder.cardSummaryHeaderTv.setText(App.getInstance().data.getTranslation().exhibitorDescription);
                NFontContainer.setFont(App.latoBold, viewHolder.cardSummaryHeaderTv);
            }
            else {
                viewHolder.cardSummaryHeaderTv.setVisibility(View.GONE);
            }
        } else {
            viewHolder.cardFullSummaryTv.setVisibility(View.GONE);
            viewHolder.summarySeperatorView.setVisibility(View.GONE);
        }

        viewHolder.cardSkipButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // These buttons swipe the fling view's top card left or right, whichever card that
                // is. Nothing happens while it has no top card listener.
                if (mFlingAdapterView.getTopCardListener() != null) {
                    mFlingAdapterView.getTopCardListener().selectLeft();
                }
            }
        });

        viewHolder.cardInterestedButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mFlingAdapterView.getTopCardListener() != null) {
                    mFlingAdapterView.getTopCardListener().selectRight();
                }
            }
        });

        if (!TextUtils.isEmpty(user.getLocation())) {
            viewHolder.cardLocation.setVisibility(View.VISIBLE);
            viewHolder.cardLocation.setText(user.getLocation());
        } else {
            viewHolder.cardLocation.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getDefaultMeetingLocation())) {
            viewHolder.cardBooth.setVisibility(View.VISIBLE);
            viewHolder.cardBooth.setText(user.getDefaultMeetingLocation());
        } else {
            viewHolder.cardBooth.setVisibility(View.GONE);
        }

        // The divider separates location and booth, so it is shown only when both texts are
        // present.
        if (!TextUtils.isEmpty(user.getDefaultMeetingLocation()) && !TextUtils.isEmpty(user.getLocation())) {
            viewHolder.cardBoothDivider.setVisibility(View.VISIBLE);
        } else {
            viewHolder.cardBoothDivider.setVisibility(View.GONE);
        }

        if (!TextUtils.isEmpty(user.getTypeKeyTranslation())) {
            viewHolder.thingType.setVisibility(View.VISIBLE);
            viewHolder.thingType.setText(user.getTypeKeyTranslation());
        } else {
            viewHolder.thingType.setVisibility(View.GONE);
        }

        // Each section helper below hides or rebuilds its own views, because the holder may still
        // show a previous user's data.
        setLinks(user);

        setRepresents(user);

        setRtm(user);

        viewHolder.setViewOnMap(user);

        viewHolder.setSpeakerSessions(user);

        //Handle increase of card size for products
        if ("product".equals(user.getTypeKey())){
            //Increase width x height of image
            makeImageBig(viewHolder);
        }
        else{
            //Revert width x height to original size
            makeImageSmall(viewHolder);
        }


        // Without a picture URL, the placeholder drawable is loaded into the same view with the
        // same rounded transform.
        if (user.getPictureUrl() != null && user.getPictureUrl().length() != 0) {
            App.loadImage(viewHolder.cardImage, user.getPictureUrl(), App.IMAGE_SIZE.LARGE, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS_BIG, true);
        } else {
            App.loadImage(viewHolder.cardImage, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS_BIG, true);
        }
        if(showFullscreenImages) {
            viewHolder.cardImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    FullscreenPhotoFragment frag = new FullscreenPhotoFragment();
                    Bundle bundle = new Bundle();
                    bundle.putString("ARGS_IMAGE_URL", user.getPictureUrl());
                    // The name is built from first and last name when either exists: "Ann" and
                    // null give "Ann", while null and "Lee" give " Lee" with a leading space. With
                    // neither, getName is used.
                    if (!TextUtils.isEmpty(user.getFirstName()) || !TextUtils.isEmpty(user.getLastName())) {
                        String strName = "";
                        strName += TextUtils.isEmpty(user.getFirstName()) ? "" : user.getFirstName();
                        strName += TextUtils.isEmpty(user.getLastName()) ? "" : " " + user.getLastName();
                        bundle.putString("ARGS_NAME", strName);
                    } else {
                        bundle.putString("ARGS_NAME", user.getName());
                    }
                    MainFragmentActivity.getInstance().addFragment(frag, bundle, ThingPopupFragment.class.getName(), "Bottom", "Bottom");
                }
            });
        }

        // Exhibitor lists never show the 'request meeting' button
        if(layout != null && layout.equalsIgnoreCase("exhibitor_list")){
            viewHolder.cardRequestMeetingBtn.setVisibility(View.GONE);
        }
        else if(allowToSwipeActions && user.isCanSwipe()) {
            setConnectionUI();
        }


        // The status button is coloured and labelled as interested by default. showStatusButton
        // relabels it for skipped users when it becomes visible.
        viewHolder.connectionStatusButton.setBackgroundColor(Properties.getInstance().getGlobalColor());
        NFontContainer.setFont(App.latoBold, viewHolder.connectionStatusButton);
        viewHolder.connectionStatusButton.setText(App.data.getTranslation().connectionStatusInterested);
        // updateForHostedBuyer runs last so its hiding overrides buttons that earlier steps made
        // visible.
        updateSwipeActionButtons();
        updateForHostedBuyer();
    }

    /**
     * When hosted buyer info is in the pre or closed phase, the swipe area and both meeting
     * buttons are hidden. Without info, nothing changes.
     */
    private void updateForHostedBuyer() {
        HostedBuyerInfo info = App.data.getHostedBuyerInfo();
        if(info == null) {
            return;
        }
        if(info.isPrePhase() || info.isClosedPhase()) {
            hideAllButtons();
            viewHolder.cardRequestMeetingBtn.setVisibility(View.GONE);
            viewHolder.cardIconsMeetBtn.setVisibility(View.GONE);
        }
    }

    /**
     * Decides the swipe area from users.get(0), not the card's own user. It first shows the action
     * buttons, so a null connection or status leaves them showing. A user who cannot swipe hides
     * everything.
     */
    private void updateSwipeActionButtons() {
        showActionButtons();
        User user = users.get(0);
        if(!user.isCanSwipe()) {
            hideAllButtons();
            return;
        }

        Connection connection = users.get(0).getConnectionWithUser();
        if (connection != null && connection.getStatus() != null) {
            // CONNECTED hides everything, INTERESTED and SKIPPED show the status button, and NONE
            // keeps the action buttons. Any other status leaves the action buttons shown by the
            // first line.
            switch (connection.getStatus()) {
                case CONNECTED:
                    hideAllButtons();
                    break;
                case INTERESTED:
                case SKIPPED:
                    showStatusButton(connection);
                    break;
                case NONE:
                    showActionButtons();
                    break;
                default:
                    break;
            }

            // When displaying the exhibitors of an event, no swipe buttons are shown
            if(layout != null && layout.equalsIgnoreCase("exhibitor_list")){
                hideAllButtons();
            }
        }
    }

    /**
     * hideAllButtons, showStatusButton and showActionButtons each set all three swipe-area views.
     * As a result, exactly one of buttons, status or progress is visible, or none.
     */
    private void hideAllButtons() {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.GONE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.GONE);
        viewHolder.progress.setVisibility(View.GONE);
    }

    private void showStatusButton(Connection connection) {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.GONE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.VISIBLE);
        if (connection.getStatus() == Connection.STATUS.INTERESTED) {
            viewHolder.connectionStatusButton.setText(App.data.getTranslation().connectionStatusInterested);
        } else {
            viewHolder.connectionStatusButton.setText(App.data.getTranslation().connectionStatusSkipped);
        }
        viewHolder.progress.setVisibility(View.GONE);
    }

    private void showActionButtons() {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.VISIBLE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.GONE);
        viewHolder.progress.setVisibility(View.GONE);
    }

    private void showProgress() {
        viewHolder.swipeActionButtonsContainer.setVisibility(View.GONE);
        viewHolder.swipeActionStatusContainer.setVisibility(View.GONE);
        viewHolder.progress.setVisibility(View.VISIBLE);
    }

    /**
     * Makes the image a square of card_image_big. The existing params are changed and set back,
     * which triggers a new layout.
     */
    private void makeImageBig(CardViewHolder cardViewHolder) {
        ViewGroup.LayoutParams layoutParams = cardViewHolder.cardImage.getLayoutParams();
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.card_image_big);
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.card_image_big);
        cardViewHolder.cardImage.setLayoutParams(layoutParams);
    }

    /**
     * Needed on every non-product bind, because a reused card may still carry the big size from a
     * product.
     */
    private void makeImageSmall(CardViewHolder cardViewHolder) {
        ViewGroup.LayoutParams layoutParams = cardViewHolder.cardImage.getLayoutParams();
        layoutParams.height = context.getResources().getDimensionPixelSize(R.dimen.card_image_small);
        layoutParams.width = context.getResources().getDimensionPixelSize(R.dimen.card_image_small);
        cardViewHolder.cardImage.setLayoutParams(layoutParams);
    }

    /**
     * Builds the links section for the given user. Each visible row's listener re-reads
     * user.getExtraInfo() when tapped and sends a type code along with the URL.
     */
    public void setLinks(final User user) {
        if(user.getExtraInfo() != null) {
            viewHolder.extraInfoContainerLayoutLl.setVisibility(View.VISIBLE);
            viewHolder.extraInfoLayoutTv.setText(App.data.getTranslation().exhibitorLinks);
            // Becomes true when any row is shown. If no row is shown, the whole container is
            // hidden even though extra info exists.
            boolean hasAnyActiveTabs = false;

            if (user.getExtraInfo().getWebsite() != null && user.getExtraInfo().getWebsite().length() != 0) {
                viewHolder.extraInfoWebsiteFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoWebsiteTv.setText(App.data.getTranslation().exhibitorLinksWebsite);
                viewHolder.extraInfoWebsiteFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Type code 0 marks the website row.
                        onProfileCardLinkedListener.onExtraInfoPressed(0, user.getExtraInfo().getWebsite());
                    }
                });
                hasAnyActiveTabs = true;
            } else {
                viewHolder.extraInfoWebsiteFl.setVisibility(View.GONE);
            }

            if (user.getExtraInfo().getLinkedin() != null && user.getExtraInfo().getLinkedin().length() != 0) {
                viewHolder.extraInfoLinkedinFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoLinkedinTv.setText(App.data.getTranslation().exhibitorLinksLinkedIn);
                viewHolder.extraInfoLinkedinFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileCardLinkedListener.onExtraInfoPressed(3, user.getExtraInfo().getLinkedin());
                    }
                });
                hasAnyActiveTabs = true;
            } else {
                viewHolder.extraInfoLinkedinFl.setVisibility(View.GONE);
            }

            if (user.getExtraInfo().getTwitter() != null && user.getExtraInfo().getTwitter().length() != 0) {
                viewHolder.extraInfoTwitterFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoTwitterTv.setText(App.data.getTranslation().exhibitorLinksTwitter);
                viewHolder.extraInfoTwitterFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileCardLinkedListener.onExtraInfoPressed(2, user.getExtraInfo().getTwitter());
                    }
                });
                hasAnyActiveTabs = true;
            } else {
                viewHolder.extraInfoTwitterFl.setVisibility(View.GONE);
            }

            if (user.getExtraInfo().getFacebook() != null && user.getExtraInfo().getFacebook().length() != 0) {
                viewHolder.extraInfoFacebookFl.setVisibility(View.VISIBLE);
                viewHolder.extraInfoFacebookTv.setText(App.data.getTranslation().exhibitorLinksFacebook);
                viewHolder.extraInfoFacebookFl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onProfileCardLinkedListener.onExtraInfoPressed(1, user.getExtraInfo().getFacebook());
                    }
                });
                hasAnyActiveTabs = true;
            } else {
                viewHolder.extraInfoFacebookFl.setVisibility(View.GONE);
            }

            if (!hasAnyActiveTabs) {
                viewHolder.extraInfoContainerLayoutLl.setVisibility(View.GONE);
            }

            NFontContainer.setFont(App.latoBold, viewHolder.extraInfoLayoutTv);
            NFontContainer.setFont(App.latoRegular, viewHolder.extraInfoWebsiteTv, viewHolder.extraInfoFacebookTv, viewHolder.extraInfoLinkedinTv, viewHolder.extraInfoTwitterTv);

        } else {
            viewHolder.extraInfoContainerLayoutLl.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the represents section. For each relationship group it adds a header line in the
     * global colour, followed by one item_represent row per relation.
     */
    public void setRepresents(final User user) {
        if (user.getRelationships() != null && user.getRelationships() != null && user.getRelationships().size() != 0) {
            // Children are removed first so a reused card does not stack rows from an earlier
            // bind.
            viewHolder.representsContainerLayoutLl.removeAllViews();
            viewHolder.representsContainerLayoutLl.setVisibility(View.VISIBLE);
            viewHolder.representsSeperatorView.setVisibility(View.VISIBLE);

            for (int i = 0; i < user.getRelationships().size(); i++) {
                TextView textView = new TextView(context);
                textView.setText(user.getRelationships().get(i).getName());
                textView.setTextColor(Properties.getInstance().getGlobalColor());

                // setTextSize takes scaled pixels, while setPadding takes raw pixels, so the
                // padding does not scale with screen density.
                textView.setTextSize(10);         //sets the size
                textView.setGravity(Gravity.LEFT);    //Sets the alignment
                textView.setMaxLines(1);
                textView.setPadding(45, 28, 35, 28);
                textView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                textView.setLayoutParams(layoutParams);
                textView.measure(0, 0);


                NFontContainer.setFont(App.latoBold, textView);
                //Add the views to the layout
                viewHolder.representsContainerLayoutLl.addView(textView);

                // Each group's relations list must be non-null; an empty list adds only the
                // header.
                final ArrayList<Relation> relations = user.getRelationships().get(i).getRelations();
                for (int j = 0; j < relations.size(); j++) {
                    View v = View.inflate(context, R.layout.item_represent, null);
                    final RepresentativesViewHolder vh = new RepresentativesViewHolder(v);
                    // The loop index is copied into a final local so each row's listener reports
                    // its own relation.
                    final int iRef = j;

                    vh.itemRepresentFl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onProfileCardLinkedListener.onRepresentPressed(relations.get(iRef).getToThingId(), relations.get(iRef).getName());
                        }
                    });

                    // Without a picture URL, the row keeps its layout's default image.
                    if (relations.get(j) != null && relations.get(j).getPictureUrl() != null && relations.get(j).getPictureUrl().length() != 0) {
                        App.loadImage(vh.itemRepresentIv, relations.get(j).getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS_BIG, true);
                    }

                    vh.itemRepresentTopTv.setText(relations.get(j).getName());


                    if (relations.get(j).getHeadline() != null && relations.get(j).getHeadline().length() != 0) {
                        vh.itemRepresentBotTv.setVisibility(View.VISIBLE);
                        // Headlines longer than 60 characters are cut to their first 60 and given
                        // "..", so a 75-character headline shows as 62 characters.
                        if (relations.get(j).getHeadline().length() > 60) {
                            vh.itemRepresentBotTv.setText(relations.get(j).getHeadline().substring(0, 60) + "..");
                        } else {
                            vh.itemRepresentBotTv.setText(relations.get(j).getHeadline());
                        }

                    } else {
                        vh.itemRepresentBotTv.setVisibility(View.GONE);
                    }

                    viewHolder.representsContainerLayoutLl.addView(v);
                }
            }
        } else {
            viewHolder.representsContainerLayoutLl.removeAllViews();
            viewHolder.representsContainerLayoutLl.setVisibility(View.GONE);
            viewHolder.representsSeperatorView.setVisibility(View.GONE);
        }

    }

    /**
     * Rebuilds the RTM section, adding for each entry a label line in the global colour with a
     * value line below it.
     */
    public void setRtm(final User user) {
        if (user.getRtms() != null && user.getRtms().size() > 0) {
            viewHolder.rtmSeperatorView.setVisibility(View.VISIBLE);
            // Removed first so a reused card does not keep earlier entries.
            viewHolder.rtmContainerLayoutLl.removeAllViews();
            viewHolder.rtmContainerLayoutLl.setVisibility(View.VISIBLE);

            for (final Rtm rtm : user.getRtms()) {
                TextView titleTextView = new TextView(context);

                titleTextView.setText(rtm.getLabel());
                titleTextView.setTextColor(Properties.getInstance().getGlobalColor());
                titleTextView.setTextSize(10);         //sets the size
                titleTextView.setGravity(Gravity.LEFT);    //Sets the alignment
                titleTextView.setMaxLines(1);
                titleTextView.setPadding(0, 28, 0, 0);
                titleTextView.setEllipsize(TextUtils.TruncateAt.END);
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                titleTextView.setLayoutParams(layoutParams);
                titleTextView.measure(0, 0);

                TextView valueTextView = new TextView(context);

                // Website entries with a value become a coloured clickable span. Other values, and
                // websites without a value, show as plain grey text.
                if (rtm.isWebsite() && !TextUtils.isEmpty(rtm.getValue())) {

                    SpannableStringBuilder spanBuilder = new SpannableStringBuilder(rtm.getValue());
                    spanBuilder.setSpan(new ForegroundColorSpan(Properties.getInstance().getGlobalColor()), 0, rtm.getValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

                    ClickableSpan clickSpan = new ClickableSpan() {
                        // Left empty so ClickableSpan's default drawing, which applies the link
                        // colour and underline, is skipped. The ForegroundColorSpan colour then
                        // shows without an underline.
                        @Override
                        public void updateDrawState(TextPaint ds) {

                        }

                        @Override
                        public void onClick(View widget) {
                            try {
                                // A protocol is added to the URL when needed, and any exception
                                // from opening it is only printed.
                                MainFragmentActivity.openWebPage(NetworkUtils.addProtocolToUrlIfNeeded(rtm.getValue()), "Website", "RTM_Website");
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    };

                    spanBuilder.setSpan(clickSpan, 0, rtm.getValue().length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    valueTextView.setText(spanBuilder);
                    // LinkMovementMethod is what lets the TextView deliver taps to the
                    // ClickableSpan.
                    valueTextView.setMovementMethod(LinkMovementMethod.getInstance());
                } else {
                    valueTextView.setText(rtm.getValue());
                    valueTextView.setTextColor(context.getResources().getColor(R.color.greyish_purple));
                }

                valueTextView.setTextSize(15);         //sets the size
                valueTextView.setGravity(Gravity.LEFT);    //Sets the alignment
                valueTextView.setMaxLines(2);
                valueTextView.setPadding(0, 8, 0, 0);
                valueTextView.setEllipsize(TextUtils.TruncateAt.END);


                // Shares the title's params object, so both lines get full width and wrapped
                // height.
                valueTextView.setLayoutParams(layoutParams);
                valueTextView.measure(0, 0);

                NFontContainer.setFont(App.latoBold, titleTextView);
                NFontContainer.setFont(App.latoRegular, valueTextView);

                viewHolder.rtmContainerLayoutLl.measure(0, 0);
                viewHolder.cardHeadlineTv.measure(0, 0);
                double rtmW = mFlingAdapterView.getWidth();
                double headlineW = viewHolder.cardHeadlineTv.getMeasuredWidth();
                double headlineLines = Math.floor(headlineW / rtmW);
                double headlineH = viewHolder.cardHeadlineTv.getMeasuredHeight();
                double rtmContainerH = viewHolder.rtmContainerLayoutLl.getMeasuredHeight();
                double cardH = mFlingAdapterView.getHeight();

                double rtmItemH = titleTextView.getMeasuredHeight() + valueTextView.getMeasuredHeight();

                // Each label is added before its value, keeping every pair together and in order.
                viewHolder.rtmContainerLayoutLl.addView(titleTextView);
                viewHolder.rtmContainerLayoutLl.addView(valueTextView);
            }
        } else {
            viewHolder.rtmSeperatorView.setVisibility(View.GONE);
            viewHolder.rtmContainerLayoutLl.setVisibility(View.GONE);
        }
    }

    /**
     * Requests the connection with the last-bound user through Retrofit. A successful body is
     * stored on users.get(0), then the adapter is notified and setConnectionUI runs. An
     * unsuccessful response is only logged, and a network failure is ignored.
     */
    public void setConnection() {
        if (user == null) {
            return;
        }
        RetrofitApi.getInstance().getApiInterface().getConnectionToUser(user.getId()).enqueue(new Callback<BaseModel<Connection>>() {
            @Override
            public void onResponse(Call<BaseModel<Connection>> call, Response<BaseModel<Connection>> response) {
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    return;
                }
                // Skipped when the list was emptied while the request was in flight.
                if (users != null && !users.isEmpty()) {
                    users.get(0).setConnectionWithUser(response.body().data);
                    // setConnectionUI then works on whatever holder viewHolder points to when the
                    // callback runs.
                    notifyDataSetChanged();
                    setConnectionUI();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<Connection>> call, Throwable t) {

            }
        });
    }

    private void setConnectionUI() {
        // Returns early when there is no bound icon row, the list is empty, or users.get(0) has no
        // connection stored yet.
        if (viewHolder.cardIconsContainer == null || users.size() <= 0 || users.get(0).getConnectionWithUser() == null) {
            NLog.i(TAG, "Return since view is null, users size is null or connectionWithuser is null");
            return;
        }
        Connection connection = users.get(0).getConnectionWithUser();
        NLog.d(TAG, "connection: " + connection.getStatus());

        viewHolder.cardIconsMessageBtn.setText(App.data.getTranslation().profileMessage);

        // CONNECTED shows the icon row with a message button and hides the large request button.
        // INTERESTED, SKIPPED and NONE hide the icon row and redo the request button. Any other
        // status changes nothing here.
        if (connection.getStatus() == Connection.STATUS.CONNECTED){
            NLog.d(TAG, "Connected");
            viewHolder.cardIconsContainer.setVisibility(View.VISIBLE);

            viewHolder.cardRequestMeetingBtn.setVisibility(View.GONE);

            // The message tap passes the user held when the listener was set.
            final User chatUser = user;
            viewHolder.cardIconsMessageBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onProfileCardLinkedListener.onChatPressed(chatUser);
                }
            });
        } else if(connection.getStatus() == Connection.STATUS.INTERESTED || connection.getStatus() == Connection.STATUS.SKIPPED){
            NLog.d(TAG, "already_swiped");
            viewHolder.cardIconsContainer.setVisibility(View.GONE);
            // Already swiped profiles can still get a meeting request
            updateMeetingButton(user);
        }
        else if(connection.getStatus() == Connection.STATUS.NONE){
            NLog.d(TAG, "not_yet_swiped");
            viewHolder.cardIconsContainer.setVisibility(View.GONE);
            // Not yet swiped profiles can still get a meeting request
            updateMeetingButton(user);
        }
    }

    private void updateMeetingButton(User user) {
        // The large request button shows only when canMeet is 1 and the card is not the current
        // user's own profile.
        boolean showMeetingButton = user.getCanMeet() == 1 && App.getCurrentUserId() != user.getId();
        viewHolder.cardRequestMeetingBtn.setVisibility(showMeetingButton ? View.VISIBLE : View.GONE);
        viewHolder.cardRequestMeetingBtn.setAllCaps(false);
        // Horizontal padding is 20 dp converted to pixels, while vertical padding is a raw 5 px.
        viewHolder.cardRequestMeetingBtn.setPadding(UIUtils.dpToPx(context, 20), 5, UIUtils.dpToPx(context, 20), 5);
        if (showMeetingButton) {
            Meeting meeting = user.getMeetingWithUser();
            // The label follows the meeting state. No meeting gives the request text with global
            // tint. A pending meeting sent to the current user gets meetingButtonViewPending, and
            // one sent by them gets meetingButtonViewAwaitingResponse. A scheduled meeting gets
            // meetingButtonViewScheduled, and any other meeting state keeps the previous text and
            // icon.
            if (meeting == null) {
                viewHolder.cardRequestMeetingBtn.setText(App.data.getTranslation().matchMutualRequestButton);
                UIUtils.setBackgroundDrawableGlobalTint(viewHolder.cardRequestMeetingBtn);
            } else if (meeting.isPending()) {
                if (meeting.getRecipientId() == App.getCurrentUserId()) {
                    setupMeetingButtonForAwaitingResponse();
                } else {
                    setupMeetingButtonForPending();
                }
            } else if (meeting.isScheduled()) {
                setupMeetingButtonForScheduled();
            }
        }
    }

    /**
     * Pending-state styling: global-colour text and a tinted meeting_status icon at the start of
     * the button.
     */
    private void setupMeetingButtonForPending() {
    	viewHolder.cardRequestMeetingBtn.setText(App.data.getTranslation().meetingButtonViewAwaitingResponse);
        viewHolder.cardRequestMeetingBtn.setTextColor(Properties.getInstance().getGlobalColor());
        // The button's own context loads the drawable, and the icon is tinted before it is
        // attached.
        Context context = viewHolder.cardRequestMeetingBtn.getContext();
        if(context != null) {
            Drawable icon = context.getDrawable(R.drawable.meeting_status);
            UIUtils.setDrawableGlobalTint(icon);
            viewHolder.cardRequestMeetingBtn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }
    }

    private void setupMeetingButtonForAwaitingResponse() {
    	viewHolder.cardRequestMeetingBtn.setText(App.data.getTranslation().meetingButtonViewPending);
        viewHolder.cardRequestMeetingBtn.setTextColor(Properties.getInstance().getGlobalColor());
        Context context = viewHolder.cardRequestMeetingBtn.getContext();
        if(context != null) {
            Drawable icon = context.getDrawable(R.drawable.meeting_status);
            UIUtils.setDrawableGlobalTint(icon);
            viewHolder.cardRequestMeetingBtn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

    }

    private void setupMeetingButtonForScheduled() {
    	viewHolder.cardRequestMeetingBtn.setText(App.data.getTranslation().meetingButtonViewScheduled);
        viewHolder.cardRequestMeetingBtn.setTextColor(Properties.getInstance().getGlobalColor());
        Context context = viewHolder.cardRequestMeetingBtn.getContext();
        if(context != null) {
            Drawable icon = context.getDrawable(R.drawable.meeting_status);
            UIUtils.setDrawableGlobalTint(icon);
            viewHolder.cardRequestMeetingBtn.setCompoundDrawablesWithIntrinsicBounds(icon, null, null, null);
        }

    }


    /*
     * Fires a local broadcast to refresh meetings and then loads the meeting with this user if it exists
     */
    private void setMeetings() {
        LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("LOCALBROADCAST_REFRESH_MEETINGS"));
        RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(user.getId()).enqueue(new Callback<BaseArrayModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Meeting>> call, Response<BaseArrayModel<Meeting>> response) {
                if (response.body().data != null && response.body().data.size() > 0 && users.size() > 0) {
                    users.get(0).setMeetingWithUser(response.body().data.get(0));
                    setMeetingsUI(users.get(0));
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Meeting>> call, Throwable throwable) {
            }
        });
    }

    public void setMeetingsUI(User user) {
        // Returns early when there is no holder, no meeting panel or an empty list. Otherwise it
        // hides the meeting panel, sets the large request button for the given user and applies
        // fonts.
        if(viewHolder == null || viewHolder.mMeetingFl == null || users == null || users.size() == 0) {
            return;
        }

        Meeting meeting = user.getMeetingWithUser();

        // The scheduled meeting section is always hidden
        viewHolder.mMeetingFl.setVisibility(View.GONE);

        updateMeetingButton(user);

        NFontContainer.getInstance().setFont('r', viewHolder.mMeetingDateTv, viewHolder.mMeetingTimeTv, viewHolder.mMeetingLocationTv
        );
        NFontContainer.getInstance().setFont('b', viewHolder.mMeetingHeaderTv, viewHolder.mMeetingNegativeButton, viewHolder.mMeetingPositiveButton
                , viewHolder.cardRequestMeetingBtn);
    }

    /*
     * Sets up the small icon buttons row (meet, LinkedIn, more, message)
     */
    public void setIconsUI() {
        //Show small meeting button for requesting a new meeting
        if (user.getCanMeet() == 1) {
            // The meet icon is shown only for canMeet 1. Unlike updateMeetingButton, there is no
            // check against the current user's id.
            updateSmallMeetingButton();
        }
        else {
            viewHolder.cardIconsMeetBtn.setVisibility(View.GONE);
        }

        // The icon row's LinkedIn button is always hidden, and the more button is always shown.
        viewHolder.cardIconsLinkedinBtn.setVisibility(View.GONE);

        viewHolder.cardIconsMoreBtn.setVisibility(View.VISIBLE);
        viewHolder.cardIconsMoreBtn.setText(App.data.getTranslation().profileMore);
        viewHolder.cardIconsMoreBtn.setAllCaps(false);

        // The More tap passes the user held when the listener was set.
        final User moreUser = user;
        viewHolder.cardIconsMoreBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileCardLinkedListener.onMorePressed(moreUser);
            }
        });

        viewHolder.cardIconsMessageBtn.setAllCaps(false);

        NFontContainer.getInstance().setFont(App.latoRegular, viewHolder.cardIconsMessageBtn, viewHolder.cardIconsMeetBtn,
                viewHolder.cardIconsMoreBtn
        );
    }

    /**
     * Mirrors updateMeetingButton for the icon row: the same recipient test picks the label. The
     * listener captures the user of the current bind, so the tap targets that user.
     */
    private void updateSmallMeetingButton() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().profileMeet);
        viewHolder.cardIconsMeetBtn.setVisibility(View.VISIBLE);
        viewHolder.cardIconsMeetBtn.setAllCaps(false);
        final User meetUser = user;
        viewHolder.cardIconsMeetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onProfileCardLinkedListener.onRequestMeeting(meetUser, false, 0);
            }
        });

        Meeting meeting = user.getMeetingWithUser();
        // With no meeting, or one that is neither pending nor scheduled, the profileMeet text set
        // above stays.
        if (meeting == null) {
            viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().profileMeet);
        } else if (meeting.isPending()) {
            if (meeting.getRecipientId() == App.getCurrentUserId()) {
                setupSmallMeetingButtonForAwaitingResponse();
            } else {
                setupSmallMeetingButtonForPending();
            }
        } else if (meeting.isScheduled()) {
            setupSmallMeetingButtonForScheduled();
        }
    }


    /**
     * Scheduled meetings only relabel the button; no icon is set.
     */
    private void setupSmallMeetingButtonForScheduled() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().meetingSmallButtonView);
    }

    private void setupSmallMeetingButtonForAwaitingResponse() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().meetingSmallButtonRespond);
        Context context = viewHolder.cardIconsMeetBtn.getContext();
        if(context != null) {
            Drawable icon = context.getDrawable(R.drawable.meeting_status);
            UIUtils.setDrawableGlobalTint(icon);
            // The icon goes above the label (second slot), unlike the large button's icon at the
            // start.
            viewHolder.cardIconsMeetBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }

    private void setupSmallMeetingButtonForPending() {
        viewHolder.cardIconsMeetBtn.setText(App.data.getTranslation().meetingSmallButtonPending);
        Context context = viewHolder.cardIconsMeetBtn.getContext();
        if(context != null) {
            Drawable icon = context.getDrawable(R.drawable.meeting_status);
            UIUtils.setDrawableGlobalTint(icon);
            viewHolder.cardIconsMeetBtn.setCompoundDrawablesWithIntrinsicBounds(null, icon, null, null);
        }
    }


    /**
     * Callbacks from the card. In this adapter, onRequestMeeting always gets isProfile false and
     * event id 0.
     */
    public interface OnProfileCardLinkedListener {
        /**
         * id is the relation's getToThingId, and name is its name.
         */
        void onRepresentPressed(int id, String name);

        /**
         * type is 0 for getWebsite, 1 for getFacebook, 2 for getTwitter and 3 for getLinkedin; url
         * is the raw stored value.
         */
        void onExtraInfoPressed(int type, String url);

        void onMorePressed(User user);

        void onChatPressed(User user);

        void onLinkedInPressed(User user);

        void onRequestMeeting(User user, boolean isProfile, int eventId);
    }

}
