/*
 * Shows one event session: title, time, date, location, track, tags, speakers, places left,
 * website and rating buttons, with actions to add the session to or remove it from the user's
 * schedule. The arguments give a session id and, optionally, a session or a schedule item.
 * initResources paints whatever data is at hand through refreshUI, then fetches the full details
 * by id, and each answer repaints the screen. Schedule changes go out through EventProgramEndpoint
 * and come back as EventBus events, whose handlers patch the local session and repaint; a saved
 * rating triggers a fresh fetch.
 */
package com.zenredor.fragments;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.activities.FloorplanActivity;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.RatingSavedEvent;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionLimitReachedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.menu.meetings.RatingButtonsContainer;
import com.zenredor.networking.EventProgramEndpoint;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.NoInternetException;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.EventProgramItemTag;
import com.zenredor.util.retrofit.models.ScheduleItem;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.font.NFontContainer;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class SessionDetailsFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Argument keys read by retrieveData. Each one is optional, and a missing key leaves the
     * matching field null.
     */
    public static final String ARGS_SESSION_ID = "ARGS_SESSION_ID";
    public static final String ARGS_SCHEDULE_ITEM = "ARGS_SCHEDULE_ITEM";
    public static final String ARGS_SESSION = "ARGS_SESSION";

    @Bind(R.id.title) TextView title;
    @Bind(R.id.toolbar_title) TextView toolbarTitle;
    @Bind(R.id.time) TextView time;
    @Bind(R.id.date) TextView date;
    @Bind(R.id.location) TextView location;
    @Bind(R.id.progress) ProgressBar progress;
    @Bind(R.id.add_to_schedule_button) Button addToScheduleButton;
    @Bind(R.id.remove_from_schedule_button) Button removeFromScheduleButton;
    @Bind(R.id.description_container) View descriptionContainer;
    @Bind(R.id.description) TextView description;
    @Bind(R.id.participants_title) TextView participantsTitle;
    @Bind(R.id.description_show_more) TextView descriptionShowMore;
    @Bind(R.id.track_name) TextView trackName;
    @Bind(R.id.track_container) ViewGroup trackContainer;
    @Bind(R.id.tags_container) ViewGroup tagsContainer;
    @Bind(R.id.speakers_container) ViewGroup speakersContainer;
    @Bind(R.id.speakers_panel) ViewGroup speakersPanel;
    @Bind(R.id.track_icon) View trackIcon;
    @Bind(R.id.time_icon) ImageView timeIcon;
    @Bind(R.id.location_icon) ImageView locationIcon;
    @Bind(R.id.toolbar_back_arrow1) ImageView arrowIcon;
    @Bind(R.id.scrollView) ScrollView scrollView;
    @Bind(R.id.places_left_container) View placesLeftContainer;
    @Bind(R.id.places_left_icon_text) TextView placesLeftIconText;
    @Bind(R.id.places_left_text) TextView placesLeftText;
    @Bind(R.id.website_container) View websiteContainer;
    @Bind(R.id.website_icon) ImageView websiteIcon;
    @Bind(R.id.website_text) TextView websiteText;
    @Bind(R.id.location_icon_arrow) ImageView locationIconArrow;
    @Bind(R.id.local_date_timezone) TextView localDateTimezone;
    @Bind(R.id.remote_timezone_date) TextView remoteTimezoneDate;

    /**
     * Used for the details request and for both schedule calls, whether or not session has been
     * loaded yet.
     */
    private String sessionId;
    /**
     * Fallback for refreshUI when no full session exists. It supplies only a title and a location
     * and is treated as attended.
     */
    private ScheduleItem scheduleItem;
    /**
     * May first come from the arguments, and is then replaced by each successful fetch. The
     * schedule event handlers change its attending flag and participant count in place.
     */
    private EventProgramItem session;
    private RatingButtonsContainer ratingButtonsContainer;

    private SimpleDateFormat startDateFormat = new SimpleDateFormat("EEEE MMMM, dd'th'\nHH:mm - ");
    private SimpleDateFormat endDateFormat = new SimpleDateFormat("HH:mm");

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_session_details;
    }

    /**
     * ratingButtonsContainer has to exist before refreshUI, because refreshUI passes it the
     * session whenever one is present.
     */
    @Override
    public void initResources(final View layout) {
        toolbarTitle.setText(App.data.getTranslation().sessionScreenTitle);
        NFontContainer.setFont(App.latoBold, new TextView[]{title, participantsTitle, descriptionShowMore});
        NFontContainer.setFont(App.latoRegular, new TextView[]{location, time, description, trackName, date, localDateTimezone});
        NFontContainer.setFont(App.latoitalic, new TextView[]{remoteTimezoneDate});

        ratingButtonsContainer = new RatingButtonsContainer(layout);

        // refreshUI paints the argument data at once. getData runs asynchronously and repaints
        // when the server answers.
        refreshUI();
        getData();

        removeFromScheduleButton.setText(App.data.getTranslation().sessionScreenRemoveFromSchedule);
        addToScheduleButton.setText(App.data.getTranslation().sessionScreenAddToSchedule);
        participantsTitle.setText(App.data.getTranslation().sessionScreenSpeakers);
        descriptionShowMore.setText(App.data.getTranslation().sessionScreenShowMore);
        placesLeftText.setText(App.data.getTranslation().sessionDetailsPlacesAvailable);
    }

    @Override
    public void setFragment() {
        // do nothing
    }

    /**
     * Only keys that are present are read, so a bundle with just a session id leaves session and
     * scheduleItem null until the fetch completes.
     */
    @Override
    protected void retrieveData(Bundle args) {
        if (args.containsKey(ARGS_SESSION_ID)) {
            sessionId = args.getString(ARGS_SESSION_ID);
        }

        if (args.containsKey(ARGS_SESSION)) {
            session = args.getParcelable(ARGS_SESSION);
        }

        if (args.containsKey(ARGS_SCHEDULE_ITEM)) {
            scheduleItem = args.getParcelable(ARGS_SCHEDULE_ITEM);
        }
    }

    /**
     * On success, the data from the response body replaces session and the screen is redrawn.
     */
    public void getData() {
        RetrofitApi.getInstance().getApiInterface().getSessionDetails(sessionId).enqueue(new Callback<BaseModel<EventProgramItem>>() {
            @Override
            public void onResponse(Call<BaseModel<EventProgramItem>> call, Response<BaseModel<EventProgramItem>> response) {
                // A response outside the 2xx range is ignored, and the screen keeps what it showed
                // before.
                if (response.isSuccessful()) {
                    session = response.body().data;
                    refreshUI();
                }
            }

            @Override
            public void onFailure(Call<BaseModel<EventProgramItem>> call, Throwable t) {
                // Failures from having no internet connection are dropped without a message; every
                // other failure goes to showAndLogError.
                if (!(t instanceof NoInternetException))
                    showAndLogError(t);
            }
        });
    }

    @Override
    public void onRefresh() {
        getData();
    }

    /**
     * Rebuilds the whole screen from session, or failing that from scheduleItem, and does nothing
     * when neither is set. It runs on start, after each fetch and after schedule and error events,
     * so it sets every visibility itself rather than relying on earlier state.
     */
    private void refreshUI() {
        // Network callbacks and events can arrive after the fragment has left its activity;
        // returning here keeps them from touching the views.
        if (isDetached()) return;

        String title, location, description, trackName;
        boolean isAttending;

        if (session != null) {
            title = session.getName();
            location = session.getSessionLocation();
            description = session.getDescription();
            isAttending = session.isAttending();
            trackName = session.getSessionTrackName();

            ratingButtonsContainer.setSession(session);

            try {
                // Timestamps are in seconds and are scaled to milliseconds in long arithmetic, so
                // 90 becomes 90000.
                Date dateStart = new Date(session.getDateStart() * 1000L);
                Date dateEnd = new Date(session.getDateEnd() * 1000L);
                if (!TextUtils.isEmpty(session.getTimezone())) {
                    endDateFormat.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
                    startDateFormat.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
                }
                // Each end of the session is formatted twice, once in the device zone and once in
                // the event's zone, so that either can be shown below.
                String localTimeStart = NewDateUtils.getInstance().formatTime(session.getDateStart(), TimeZone.getDefault().getID());
                String remoteTimeStart = NewDateUtils.getInstance().formatTime(session.getDateStart(), session.getTimezone());
                String localTimeEnd = NewDateUtils.getInstance().formatTime(session.getDateEnd(), TimeZone.getDefault().getID());
                String remoteTimeEnd = NewDateUtils.getInstance().formatTime(session.getDateEnd(), session.getTimezone());

                this.date.setText(getFormattedDate(dateStart));

                // Local mode applies only when the app setting asks for it and the event zone
                // differs from the device zone. The device-zone times then become the main line,
                // and the event-zone times go on a second line with the translated suffix.
                if (App.shouldShowMeetingTimeInLocalTimezone() && !App.isSameTimezoneAsLocal(session.getTimezone())) {
                    this.time.setText(localTimeStart + " - " + localTimeEnd);
                    localDateTimezone.setText(TimeZone.getDefault().getID());
                    localDateTimezone.setVisibility(View.VISIBLE);

                    remoteTimezoneDate.setVisibility(View.VISIBLE);
                    remoteTimezoneDate.setText(String.format("%s - %s %s", remoteTimeStart, remoteTimeEnd, App.data.getTranslation().inEventTimezoneSuffix));
                } else {
                    this.time.setText(remoteTimeStart + " - " + remoteTimeEnd);
                    localDateTimezone.setVisibility(View.GONE);
                    remoteTimezoneDate.setVisibility(View.GONE);
                }
            } catch (Exception e) {
                // Any failure while building the dates, including one inside getFormattedDate,
                // replaces only the time text; the rest of the screen still renders.
                this.time.setText("{Error processing date}");
            }

        } else if (scheduleItem != null) {
            title = scheduleItem.getTitle();
            location = scheduleItem.getLocation();
            description = "";
            trackName = "";
            isAttending = true;
        } else {
            return;
        }

        this.title.setText(title);
        this.location.setText(location);
        this.trackName.setText(trackName);

        // The container is hidden on an empty track name and shown otherwise.
        if (TextUtils.isEmpty(trackName)) {
            this.trackContainer.setVisibility(View.GONE);
        } else {
            this.trackContainer.setVisibility(View.VISIBLE);
        }

        // All three views are hidden first so that exactly one of the two buttons ends up visible
        // and any spinner left from a pending request is cleared.
        this.addToScheduleButton.setVisibility(View.GONE);
        this.removeFromScheduleButton.setVisibility(View.GONE);
        this.progress.setVisibility(View.GONE);

        if (isAttending) {
            this.removeFromScheduleButton.setVisibility(View.VISIBLE);
        } else {
            this.addToScheduleButton.setVisibility(View.VISIBLE);
        }

        if (TextUtils.isEmpty(description)) {
            descriptionContainer.setVisibility(View.GONE);
        } else {
            descriptionContainer.setVisibility(View.VISIBLE);
            // Only the session branch can reach this line, because the schedule-item branch sets
            // description to empty, so session is non-null here.
            this.description.setText(session.getDescription());
        }

        // The session block below needs a context for resources, tinting and inflation.
        if (getContext() == null) return;

        if (session != null) {
            // One track colour tints the icons, texts, buttons, spinner, scroll view and speaker
            // arrows.
            int color = UIUtils.getTrackColor(session);

            UIUtils.setBackgroundDrawableTint(trackIcon, color);
            UIUtils.setImageTint(timeIcon, color);
            UIUtils.setImageTint(locationIcon, color);
            UIUtils.setImageTint(arrowIcon, color);
            UIUtils.setImageTint(websiteIcon, color);
            UIUtils.setImageTint(locationIconArrow, color);

            participantsTitle.setTextColor(color);
            addToScheduleButton.setTextColor(color);
            removeFromScheduleButton.setTextColor(color);
            descriptionShowMore.setTextColor(color);
            placesLeftIconText.setTextColor(color);
            websiteText.setTextColor(color);

            UIUtils.setBackgroundDrawableTint(placesLeftIconText, color);
            UIUtils.setProgressBackgroundGlobalTintAPI21(progress, color);


            UIUtils.setListTint(scrollView, color);

            // A resource flag can turn the places-left badge off entirely. With the flag on, a
            // null maximum hides the badge, a positive one shows it, and a maximum of zero or less
            // leaves the visibility as it was.
            if (getResources().getBoolean(R.bool.show_session_places_count)) {
                if (session.getMaxParticipants() == null) {
                    placesLeftContainer.setVisibility(View.GONE);
                } else if (session.getMaxParticipants() > 0) {
                    placesLeftContainer.setVisibility(View.VISIBLE);
                    // Clamped at zero and capped for display: a maximum of 20 with 25 participants
                    // shows 0, and a maximum of 150 with 30 participants gives 120 and shows 99+.
                    int placesLeft = Math.max(0, session.getMaxParticipants() - session.getParticipantsCount());
                    placesLeftIconText.setText(placesLeft > 99 ? "99+" : String.valueOf(placesLeft));
                }
            } else {
                placesLeftContainer.setVisibility(View.GONE);
            }

            // Nothing here hides the website row when the URL is empty, so its visibility then
            // stays as it was.
            if (!TextUtils.isEmpty(session.getWebsiteUrl())) {
                websiteContainer.setVisibility(View.VISIBLE);
                websiteText.setText(session.getWebsiteUrl());
            }

            setupExternalLocation(session);

            LayoutInflater inflater = LayoutInflater.from(getContext());
            // Tags and speakers are cleared before being added again because refreshUI runs many
            // times on the same views.
            tagsContainer.removeAllViews();
            if (session.getTags() != null) {
                for (EventProgramItemTag tag : session.getTags()) {
                    // With no parent, the item's root layout attributes are not applied, and
                    // addView gives it the container's default parameters.
                    View itemView = inflater.inflate(R.layout.item_session_tag, null);
                    TextView tagTitle = (TextView) itemView.findViewById(R.id.tag_title);
                    TextView tagText = (TextView) itemView.findViewById(R.id.tag_text);

                    tagTitle.setText(tag.getTagKey());
                    tagText.setText(tag.getTag());

                    tagsContainer.addView(itemView);

                    NFontContainer.setFont(App.latoBold, new TextView[]{tagTitle});
                    NFontContainer.setFont(App.latoRegular, new TextView[]{tagText});
                }
            }
            speakersContainer.removeAllViews();
            if (session.getSpeakers() != null) {
                for (final User user : session.getSpeakers()) {
                    View itemView = inflater.inflate(R.layout.item_session_speakers, null);
                    TextView name = (TextView) itemView.findViewById(R.id.name);
                    TextView info = (TextView) itemView.findViewById(R.id.info);
                    ImageView image = (ImageView) itemView.findViewById(R.id.image);
                    ImageView arrow = (ImageView) itemView.findViewById(R.id.arrow_icon);
                    UIUtils.setImageTint(arrow, color);

                    name.setText(user.getName());
                    info.setText(user.getHeadline());
                    if (!TextUtils.isEmpty(user.getPictureUrl()))
                        App.loadImage(image, user.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.ROUND_CORNERS, true);
                    else
                        App.loadImage(image, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.NONE, true);

                    NFontContainer.setFont(App.latoRegular, new TextView[]{name, info});

                    // Tapping a speaker opens that user's profile by id; user is final so the
                    // listener can capture it.
                    itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            MainFragmentActivity.showSimpleProfileDialogFromRight(user.getId());
                        }
                    });
                    speakersContainer.addView(itemView);
                }
            }

            // The speakers panel appears only when at least one speaker row was added.
            speakersPanel.setVisibility(speakersContainer.getChildCount() != 0 ? View.VISIBLE : View.GONE);
        }

        // Waits 100 ms so that the description has been laid out; before layout, getLineCount
        // returns 0. This also runs in the schedule-item case.
        this.description.postDelayed(new Runnable() {
            @Override
            public void run() {
                TextView descriptionView = SessionDetailsFragment.this.description;
                int lineCount = descriptionView.getLineCount();

                // More than three lines, for example five, clamps the text to three with an
                // ellipsis and shows the show-more link, which onShowMoreClicked undoes.
                if (lineCount > 3) { // show more text
                    descriptionShowMore.setVisibility(View.VISIBLE);
                    descriptionView.setMaxLines(3);
                    descriptionView.setEllipsize(TextUtils.TruncateAt.END);
                    Log.e("SHOWMORE!", "lines=" + lineCount);
                }
            }
        }, 100);
    }

    /**
     * Checks the same three conditions as onLocationClick, so the arrow appears only when tapping
     * the location opens the floor plan. This method never hides the arrow.
     */
    private void setupExternalLocation(EventProgramItem item) {
        boolean mapsEnabled = App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getFloorplanVenueId());
        boolean meetingHaveLocation = !TextUtils.isEmpty(item.getFloorplanLocationId());
        boolean isFloorPlansEnabled = Properties.getInstance().isFloorPlansEnabled();

        if (isFloorPlansEnabled && mapsEnabled && meetingHaveLocation) {
            locationIconArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the floor plan at the session's pin only when floor plans are enabled in Properties,
     * the event container has a venue id and the session has a location id; otherwise the tap does
     * nothing.
     */
    @OnClick(R.id.location_container)
    public void onLocationClick() {
        if (session == null) return;
        boolean mapsEnabled = App.data.getContainer() != null && !TextUtils.isEmpty(App.data.getContainer().getFloorplanVenueId());
        boolean meetingHaveLocation = !TextUtils.isEmpty(session.getFloorplanLocationId());
        boolean isFloorPlansEnabled = Properties.getInstance().isFloorPlansEnabled();

        if (isFloorPlansEnabled && mapsEnabled && meetingHaveLocation) {
            openFloorPlan(session.getFloorplanLocationId());
        }
    }

    private void openFloorPlan(String floorPlanPinId) {
        FloorplanActivity.showMapActivity(getActivity(), floorPlanPinId);
    }

    /**
     * Builds the date line with an English ordinal suffix. The calendar only supplies the day of
     * month and is put in the same zone the formatter uses, so the suffix matches the printed day.
     * It reads session without a null check, so callers need a loaded session.
     */
    public String getFormattedDate(Date dateStart) {
        Calendar calendar = Calendar.getInstance();
        if (!TextUtils.isEmpty(session.getTimezone()) && !App.shouldShowMeetingTimeInLocalTimezone()) {
            calendar.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
        }
        calendar.setTime(dateStart);
        SimpleDateFormat format;
        int day = calendar.get(Calendar.DATE);

        // Days 11 to 18 take th, which covers the exceptions 11th, 12th and 13th.
        if (day > 10 && day < 19) {
            format = new SimpleDateFormat("EEEE MMMM, dd'th'");
        } else {
            // Otherwise the last digit decides: 1 gives st, 22 gives nd, 23 gives rd and 30 gives
            // th. Because dd pads to two digits, day 3 prints as 03rd.
            int dayRem = day % 10;

            switch (dayRem) {
                case 1:  format = new SimpleDateFormat("EEEE MMMM, dd'st'");
                    break;
                case 2:  format = new SimpleDateFormat("EEEE MMMM, dd'nd'");
                    break;
                case 3:  format = new SimpleDateFormat("EEEE MMMM, dd'rd'");
                    break;
                default: format = new SimpleDateFormat("EEEE MMMM, dd'th'");
                    break;
            }
        }

        // With an empty event zone, the formatter keeps the device's default zone.
        if (!TextUtils.isEmpty(session.getTimezone())) {
            if (App.shouldShowMeetingTimeInLocalTimezone()) {
                format.setTimeZone(TimeZone.getDefault());
            } else {
                format.setTimeZone(TimeZone.getTimeZone(session.getTimezone()));
            }
        }

        return format.format(dateStart);
    }

    /**
     * Removes the three-line clamp set after layout and hides the link; 1000 lines works as no
     * limit.
     */
    @OnClick(R.id.description_show_more)
    public void onShowMoreClicked(View v) {
        this.description.setMaxLines(1000); //set big enough number
        this.description.setEllipsize(null);
        descriptionShowMore.setVisibility(View.GONE);
    }

    @OnClick(R.id.back_button)
    public void onBackClicked(View v) {
        MainFragmentActivity.getInstance().onBackPressed();
    }

    /**
     * Swaps the button for the spinner while the request runs; the outcome is handled by the event
     * methods below.
     */
    @OnClick(R.id.add_to_schedule_button)
    public void onAddToScheduleClick(View v) {
        progress.setVisibility(View.VISIBLE);
        addToScheduleButton.setVisibility(View.GONE);
        EventProgramEndpoint.addToSchedule(sessionId, true);
    }

    /**
     * Updates the local copy instead of fetching again: attending becomes 1 and the count rises by
     * one, for example from 14 to 15, which also lowers the places-left badge. An event for
     * another session only hides the spinner and repaints.
     */
    @Subscribe
    public void onSessionAdded(SessionAddedEvent event) {
        progress.setVisibility(View.GONE);
        if (session != null && session.getId().equals(event.getSessionId())) {
            session.setIsAttending(1);
            session.setParticipantsCount(session.getParticipantsCount() + 1);
        }
        refreshUI();
    }

    /**
     * Mirrors onSessionAdded, with the count clamped so that 0 stays 0.
     */
    @Subscribe
    public void onSessionRemoved(SessionRemovedEvent event) {
        progress.setVisibility(View.GONE);
        if (session != null && session.getId().equals(event.getSessionId())) {
            session.setIsAttending(0);
            session.setParticipantsCount(Math.max(0, session.getParticipantsCount() - 1));
        }
        refreshUI();
    }

    @OnClick(R.id.remove_from_schedule_button)
    public void onRemoveFromScheduleClick(View v) {
        progress.setVisibility(View.VISIBLE);
        removeFromScheduleButton.setVisibility(View.GONE);
        EventProgramEndpoint.removeFromSchedule(sessionId);
    }

    /**
     * Handles only add and remove failures. When session or scheduleItem is set, refreshUI hides
     * the spinner again and restores the button that matches the unchanged attending state, so the
     * user can retry.
     */
    @Subscribe
    public void onApiError(ApiCallFailedEvent event) {
        if ("TAG_ADD_SESSION_REQUEST".equals(event.getTag()) ||
                "TAG_REMOVE_SESSION_REQUEST".equals(event.getTag())) {
            progress.setVisibility(View.VISIBLE);
            refreshUI();

            MainFragmentActivity.getInstance().showAndLogError("Something went wrong. Please try again later");
        }
    }

    /**
     * Restores the add button without a repaint, since attendance did not change.
     */
    @Subscribe
    public void showMeetingLimitReached(SessionLimitReachedEvent event) {
        progress.setVisibility(View.GONE);
        addToScheduleButton.setVisibility(View.VISIBLE);
    }

    /**
     * Fetches the session again so the rating buttons show the saved rating.
     */
    @Subscribe
    public void onRatingSent(RatingSavedEvent event) {
        getData();
    }

    /**
     * Opens the website URL, passing the session name for both title arguments; session is used
     * without a null check.
     */
    @OnClick(R.id.website_container)
    public void onWebsiteClick() {
        MainFragmentActivity.openWebPage(session.getWebsiteUrl(), session.getName(), session.getName());
    }
}
