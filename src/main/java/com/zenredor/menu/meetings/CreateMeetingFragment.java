/*
 * Lets the user pick a date, timeslot and location for a meeting with another user, then sends the
 * choice as a new meeting or as a reschedule of an existing one. setFragment reads the other user
 * and the reschedule flag from the arguments. onResume loads the free dates from the server, and
 * three picker dialogs report picks back through didSelectDate, didSelectTime and
 * didSelectLocation. The picks are kept in App.data rather than in fields, and each level clears
 * the one below it, so they must be set in date, time, location order. requestMeeting checks the
 * stored picks and posts them; on success it announces the change and leaves the screen.
 */
package com.zenredor.menu.meetings;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import butterknife.Bind;
import butterknife.OnClick;

import com.mixpanel.android.mpmetrics.MixpanelAPI;
import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.eventbus.PersonalMessageSavedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.Location;
import com.zenredor.util.retrofit.models.MeetingDate;
import com.zenredor.util.retrofit.models.MeetingId;
import com.zenredor.util.retrofit.models.MeetingLimitInfo;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.models.Timeslot;
import com.zenredor.util.retrofit.models.User;
import com.zenredor.util.retrofit.postmodels.PostMeeting;
import com.zenredor.util.retrofit.postmodels.PostMeetingReschedule;
import com.zenredor.util.widgets.ErrorUtils;

import dk.taltaren.controllers.NKeyboardController;
import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;
import dk.taltaren.widgets.edgeeffect.NEdgeEffectScrollView;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Acts as the listener of all three picker dialogs built in initResources, so a pick in any dialog
 * lands in the matching didSelect method below.
 */
public class CreateMeetingFragment
extends BaseFragmentNew
implements CreateMeetingOptionsDateDialog.MeetingOptionDateListener, CreateMeetingOptionsTimeDialog.MeetingOptionTimeListener, CreateMeetingOptionsLocationDialog.MeetingOptionLocationListener {
    private static final String TAG = CreateMeetingFragment.class.getSimpleName();
    /**
     * Placeholder tokens of the limit tooltip; showMeetingLimitDialog replaces the same tokens,
     * written there as literals.
     */
    private static final String EVENT_NAME_PLACEHOLDER = "<event_name>";
    private static final String MEETING_LIMIT_PLACEHOLDER = "<meeting_limit>";
    private static final String MEETING_LEFT_PLACEHOLDER = "<requests_left>";
    private View mBackArrow;
    /**
     * Badge with the number of meeting requests still allowed. It is made visible only after
     * getPendingMeetingCount gets a count of zero or more, and tapping it opens the limit dialog.
     */
    TextView meetingLimitCount;
    @Bind(value={R.id.meeting_date_timezone})
    TextView meetingDateTimezone;
    @Bind(value={R.id.meeting_time_timezone})
    TextView meetingTimeTimezone;
    /**
     * Told on every onPause, so it fires when another screen covers this one, not only when the
     * user leaves.
     */
    private CreateMeetingDismissListener listener;
    /**
     * Both are filled from the pending-count response and read only by showMeetingLimitDialog;
     * until that response arrives they are 0.
     */
    private int pendingMeetingsLeft;
    private int pendingMeetingsLimit;
    private LinearLayout mMeetingLl;
    private LinearLayout mUserLl;
    private LinearLayout mDateLl;
    private LinearLayout mTimeLl;
    private LinearLayout mCommentLl;
    private LinearLayout mLocationLl;
    private TextView mTitleTv;
    private TextView mUserNameTv;
    private TextView mUserJobtitleTv;
    private TextView mDateHeaderTv;
    private TextView mDateValueTv;
    private TextView mTimeHeaderTv;
    private TextView mTimeValueTv;
    private TextView mLocationHeaderTv;
    private TextView mLocationValueTv;
    private TextView mCommentHeaderTv;
    private Button mRequestMeetingBtn;
    private ImageView mUserImageIv;
    @Bind(value={R.id.personal_message_title})
    TextView personalMessageTitle;
    @Bind(value={R.id.personal_message_subtitle})
    TextView personalMessageSubtitle;
    private NEdgeEffectScrollView mScrollView;
    /**
     * The other participant, read from the arguments. getMeetingAvailableSlots and requestMeeting
     * use its id without a null check, so it must be set before onResume loads dates.
     */
    private User meetingUser;
    private FrameLayout loadingFl;
    /**
     * Dates from the last successful load, handed to the date dialog each time its row is tapped.
     */
    private ArrayList<MeetingDate> meetingDates = new ArrayList();
    /**
     * Updated only when the scroll offset has not grown; see the scroll listener.
     */
    private int scrollLastY = 0;
    private View topLevelView;
    private boolean reschedule;
    /**
     * -1 means no meeting is being rescheduled; getMeetingAvailableSlots sends the id only when it
     * is above 0.
     */
    private int meetingToRescheduleId = -1;
    /**
     * Null until a PersonalMessageSavedEvent arrives; it is sent as is with either request.
     */
    private String personalMessage;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_create_meeting;
    }

    @Override
    public void initResources(View v) {
        // Kept so that async callbacks can show errors on the root view.
        this.topLevelView = v;
        this.getActivity().getWindow().setSoftInputMode(48);
        this.mMeetingLl = (LinearLayout)v.findViewById(R.id.meeting_layout_ll);
        this.mUserLl = (LinearLayout)v.findViewById(R.id.meeting_user_layout_ll);
        this.mDateLl = (LinearLayout)v.findViewById(R.id.meeting_date_layout_ll);
        this.mTimeLl = (LinearLayout)v.findViewById(R.id.meeting_time_layout_ll);
        this.mLocationLl = (LinearLayout)v.findViewById(R.id.meeting_location_layout_ll);
        this.loadingFl = (FrameLayout)v.findViewById(R.id.fragment_create_meeting_loading_fl);
        this.mScrollView = (NEdgeEffectScrollView)v.findViewById(R.id.meetings_scroll_view_sv);
        this.mScrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener(){

            @Override
            public void onScrollChanged() {
                // The keyboard is hidden only when the new offset is not greater than scrollLastY,
                // and scrollLastY changes only on that path. Starting from 0, offsets of 120 and
                // then 300 both return early; the keyboard is hidden again once the view is back
                // at 0.
                int scrollY = CreateMeetingFragment.this.mScrollView.getScrollY();
                if (scrollY > CreateMeetingFragment.this.scrollLastY) return;
                NKeyboardController.hideKeyboard(CreateMeetingFragment.this.getActivity());
                CreateMeetingFragment.this.scrollLastY = scrollY;
            }
        });
        this.mTitleTv = (TextView)v.findViewById(R.id.meeting_title_tv);
        this.mUserNameTv = (TextView)v.findViewById(R.id.meeting_user_name_tv);
        this.mUserJobtitleTv = (TextView)v.findViewById(R.id.meeting_user_jobtitle_tv);
        this.mDateHeaderTv = (TextView)v.findViewById(R.id.meeting_date_header_tv);
        this.mDateValueTv = (TextView)v.findViewById(R.id.meeting_date_value_tv);
        this.mTimeHeaderTv = (TextView)v.findViewById(R.id.meeting_time_header_tv);
        this.mTimeValueTv = (TextView)v.findViewById(R.id.meeting_time_value_tv);
        this.mLocationHeaderTv = (TextView)v.findViewById(R.id.meeting_location_header_tv);
        this.mLocationValueTv = (TextView)v.findViewById(R.id.meeting_location_value_tv);
        this.meetingLimitCount = (TextView)v.findViewById(R.id.meeting_limit_count);
        this.mUserImageIv = (ImageView)v.findViewById(R.id.meeting_user_image_iv);
        this.mBackArrow = v.findViewById(R.id.meetings_back_arrow_ib);
        this.mRequestMeetingBtn = (Button)v.findViewById(R.id.meeting_request_btn);
        // setFonts uses the views found above, so it must stay after the lookups.
        this.setFonts();
        this.mBackArrow.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                CreateMeetingFragment.this.getFragmentManager().popBackStack();
            }
        });
        UIUtils.setBackgroundDrawableGlobalTint(this.mRequestMeetingBtn);
        UIUtils.setBackgroundDrawableGlobalTint(this.meetingLimitCount);
        UIUtils.setListGlobalTint(this.mScrollView);
        this.mRequestMeetingBtn.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                CreateMeetingFragment.this.requestMeeting();
            }
        });
        this.mRequestMeetingBtn.setEnabled(true);
        // The screen opens with nothing chosen. The choice then stays while it is paused.
        App.data.setLastSelectedMeetingDate(new MeetingDate());
        App.data.setLastSelectedMeetingLocation(new Location());
        App.data.setLastSelectedMeetingTimeslot(new Timeslot());
        // Each dialog is created once and reused. Its list is refreshed just before each show, so
        // it reflects the picks made since.
        final CreateMeetingOptionsDateDialog dateDialog = new CreateMeetingOptionsDateDialog(this.getContext());
        dateDialog.setListener(this);
        this.mDateLl.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                dateDialog.setDateList(CreateMeetingFragment.this.meetingDates);
                dateDialog.show();
            }
        });
        final CreateMeetingOptionsTimeDialog timeDialog = new CreateMeetingOptionsTimeDialog(this.getContext());
        timeDialog.setListener(this);
        this.mTimeLl.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Timeslots come from the currently stored date; updateMeetingOptions dims and
                // disables this row until a date is set.
                timeDialog.setTimeList(App.data.getLastSelectedMeetingDate().getTimeslots());
                timeDialog.show();
            }
        });
        final CreateMeetingOptionsLocationDialog locationDialog = new CreateMeetingOptionsLocationDialog(this.getContext());
        locationDialog.setListener(this);
        this.mLocationLl.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                // Locations come from the stored timeslot, which is the empty Timeslot until a
                // time is picked.
                locationDialog.setLocationList(App.data.getLastSelectedMeetingTimeslot().getLocations());
                locationDialog.show();
            }
        });
        MixpanelAPI.getInstance(this.getContext(), Properties.getInstance().getMixpanelKey()).track("Create meeting view");
        this.meetingLimitCount.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                CreateMeetingFragment.this.showMeetingLimitDialog();
            }
        });
        // Runs once per view setup; the badge stays hidden unless this request succeeds.
        this.getPendingMeetingCount();
    }

    /**
     * Fills the tooltip from the translation with the counts last stored by getPendingMeetingCount
     * and the event's name. For example, with 2 left of 5, the token <requests_left> becomes 2 and
     * <meeting_limit> becomes 5. The container's name is read without a check, but the badge that
     * opens this dialog is shown only after a load that needed a container.
     */
    private void showMeetingLimitDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this.getContext());
        View dialog = this.inflater.inflate(R.layout.dialog_meeting_limit, null);
        alertDialogBuilder.setView(dialog);
        // The dialog is created before the close listener is set, so that listener can dismiss
        // this instance.
        final AlertDialog alertDialog = alertDialogBuilder.create();
        TextView title = (TextView)dialog.findViewById(R.id.title);
        TextView text = (TextView)dialog.findViewById(R.id.text);
        TextView close_button = (TextView)dialog.findViewById(R.id.close_button);
        NFontContainer.setFont(App.latoBold, title, close_button);
        NFontContainer.setFont(App.latoRegular, text);
        String descriptiveText = App.data.getTranslation().pendingMeetingTooltip.replace("<requests_left>", "" + this.pendingMeetingsLeft).replace("<meeting_limit>", "" + this.pendingMeetingsLimit).replace("<event_name>", App.data.getContainer().getName());
        close_button.setText(App.data.getTranslation().utilClose);
        title.setText(App.data.getTranslation().pendingMeetingTooltipTitle);
        text.setText(descriptiveText);
        close_button.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                alertDialog.dismiss();
            }
        });
        alertDialog.show();
    }

    /**
     * Asks the server how many pending requests the current user has left in the current
     * container. With no container it returns at once, and the badge stays as laid out.
     */
    private void getPendingMeetingCount() {
        if (App.data.getContainer() == null) {
            return;
        }
        RetrofitApi.getInstance().getApiInterface().getPendingMeetingCount(App.data.getContainer().getId(), String.valueOf(App.getCurrentUserIdString())).enqueue(new Callback<BaseModel<MeetingLimitInfo>>(){

            @Override
            public void onResponse(Call<BaseModel<MeetingLimitInfo>> call, Response<BaseModel<MeetingLimitInfo>> response) {
                // A failed response or a negative count leaves the badge untouched. Once the
                // response is successful, the body is read without a null check.
                if (!response.isSuccessful() || response.body().data.getPendingMeetingsLeft() < 0) return;
                CreateMeetingFragment.this.meetingLimitCount.setVisibility(View.VISIBLE);
                CreateMeetingFragment.this.meetingLimitCount.setText(response.body().data.getPendingMeetingsLeft() + "");
                CreateMeetingFragment.this.pendingMeetingsLeft = response.body().data.getPendingMeetingsLeft();
                CreateMeetingFragment.this.pendingMeetingsLimit = response.body().data.getPendingMeetingsLimit();
            }

            @Override
            public void onFailure(Call<BaseModel<MeetingLimitInfo>> call, Throwable t) {
                // A network failure is only printed, and the badge keeps its previous state.
                t.printStackTrace();
            }
        });
    }

    /**
     * Reads the arguments, which must not be null: the other user under "user", the reschedule
     * flag, and the meeting id only when rescheduling, so meetingToRescheduleId otherwise stays
     * -1. It then fills the user header and resets every text through setTranslations.
     */
    @Override
    public void setFragment() {
        Bundle args = this.getArguments();
        if (args.getSerializable("user") != null) {
            this.meetingUser = (User)args.getSerializable("user");
        }
        this.reschedule = args.getBoolean("reschedule");
        if (this.reschedule) {
            this.meetingToRescheduleId = args.getInt("meeting_id");
        }
        if (this.meetingUser != null) {
            this.mUserNameTv.setText(this.meetingUser.getName());
            this.mUserJobtitleTv.setText(this.meetingUser.getHeadline());
            if (this.meetingUser.getPictureUrl() != null) {
                // A user without a picture URL gets the placeholder drawable without the circle
                // crop used for photos.
                App.loadImage(this.mUserImageIv, this.meetingUser.getPictureUrl(), App.IMAGE_SIZE.MEDIUM, App.IMAGE_TRANSFORM_TYPE.CIRCLE, true);
            } else {
                App.loadImage(this.mUserImageIv, R.drawable.image_placeholder, App.IMAGE_TRANSFORM_TYPE.NONE, true);
            }
        }
        // setTranslations resets the date, time and location texts to their placeholders, which is
        // why the dates callback redraws any stored pick.
        this.setTranslations();
    }

    @Override
    public void onResume() {
        super.onResume();
        // setFragment runs here only while no user is known. The dates are reloaded on every
        // resume, and their callback restores the picks still held in App.data.
        if (this.meetingUser == null) {
            this.setFragment();
        }
        this.getMeetingAvailableSlots();
    }

    @Override
    public void onPause() {
        // The picks in App.data are left in place, so the next resume can show them again.
        super.onPause();
        NKeyboardController.hideKeyboard(this.getActivity());
        if (this.listener != null) {
            this.listener.didDismissMeetingCreation();
        }
    }

    private void setFonts() {
        NFontContainer.setFont(App.latoBold, this.mTitleTv, this.mDateHeaderTv, this.mTimeHeaderTv, this.mLocationHeaderTv, this.mCommentHeaderTv, this.mRequestMeetingBtn, this.personalMessageTitle);
        NFontContainer.setFont(App.latoRegular, this.mUserNameTv, this.mUserJobtitleTv, this.mDateValueTv, this.mTimeValueTv, this.mLocationValueTv, this.personalMessageSubtitle, this.meetingDateTimezone, this.meetingTimeTimezone);
    }

    private void setTranslations() {
        // The title and the button share one text, chosen by the reschedule flag.
        this.mTitleTv.setText(this.reschedule ? App.data.getTranslation().meetingsRescheduleMeetingTitle : App.data.getTranslation().meetingsNewMeetingRequestButton);
        this.mDateHeaderTv.setText(App.data.getTranslation().meetingsNewMeetingDateHeader);
        this.mDateValueTv.setText(App.data.getTranslation().meetingsNewMeetingDatePlaceholder);
        this.mTimeHeaderTv.setText(App.data.getTranslation().meetingsNewMeetingTimeHeader);
        this.mTimeValueTv.setText(App.data.getTranslation().meetingsNewMeetingTimePlaceholder);
        this.mLocationHeaderTv.setText(App.data.getTranslation().meetingsNewMeetingLocationHeader);
        this.mLocationValueTv.setText(App.data.getTranslation().meetingsNewMeetingLocationPlaceholder);
        this.personalMessageTitle.setText(App.data.getTranslation().personalMessageTitle);
        // A message already entered survives a reset; a null or empty one falls back to the button
        // prompt.
        this.personalMessageSubtitle.setText(!TextUtils.isEmpty(this.personalMessage) ? this.personalMessage : App.data.getTranslation().personalMessageButtonText);
        this.mRequestMeetingBtn.setText(this.reschedule ? App.data.getTranslation().meetingsRescheduleMeetingTitle : App.data.getTranslation().meetingsNewMeetingRequestButton);
    }

    /**
     * Loads the free dates for the other user, then either restores the stored pick or picks one
     * at random. The time zone id is sent empty unless meeting times are shown in the device's
     * zone. The meeting id is sent only when it is above 0, otherwise null.
     */
    private void getMeetingAvailableSlots() {
        this.loadingFl.setVisibility(View.VISIBLE);
        String timeZoneId = "";
        if (App.shouldShowMeetingTimeInLocalTimezone()) {
            timeZoneId = TimeZone.getDefault().getID();
        }
        RetrofitApi.getInstance().getApiInterface().getMeetingDates((long) this.meetingUser.getId().intValue(), this.meetingToRescheduleId > 0 ? String.valueOf(this.meetingToRescheduleId) : null, timeZoneId).enqueue(new Callback<BaseArrayModel<MeetingDate>>(){

            @Override
            public void onResponse(Call<BaseArrayModel<MeetingDate>> call, Response<BaseArrayModel<MeetingDate>> response) {
                // An unsuccessful response returns before any state changes.
                if (!response.isSuccessful()) {
                    return;
                }
                // tempMeetingDates and meetingDates refer to the same list from the body.
                ArrayList<MeetingDate> tempMeetingDates = response.body().data;
                CreateMeetingFragment.this.meetingDates = response.body().data;
                // Runs first so the rows match the stored pick; each didSelect call below updates
                // them again.
                CreateMeetingFragment.this.updateMeetingOptions();

                // Back on the screen, the user's own choice is shown again, as setTranslations
                // has reset the texts. The calls keep the order explained below.
                Timeslot keptTimeslot = App.data.getLastSelectedMeetingTimeslot();
                Location keptLocation = App.data.getLastSelectedMeetingLocation();
                // keptTimeslot and keptLocation were read before these calls because didSelectDate
                // stores an empty Timeslot and didSelectTime stores an empty Location. Calling
                // date, then time, then location puts each one back after the previous call has
                // cleared it.
                if (App.data.getLastSelectedMeetingDate().getDate() != null) {
                    CreateMeetingFragment.this.didSelectDate(App.data.getLastSelectedMeetingDate());
                    if (keptTimeslot.getTimeStart() != null) CreateMeetingFragment.this.didSelectTime(keptTimeslot);
                    if (keptLocation.getLocationName() != null) CreateMeetingFragment.this.didSelectLocation(keptLocation);
                    // The overlay is hidden only if the view still exists, since the response can
                    // arrive after it was destroyed.
                    if(CreateMeetingFragment.this.getView() != null) CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    return;
                }

                // Preselect a random date, timeslot and location
                if (tempMeetingDates == null || tempMeetingDates.size() == 0) {
                    if(CreateMeetingFragment.this.getView() != null) CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    return;
                }
                Random rand = new Random();
                // nextInt(n) yields 0 to n-1, so with 3 dates index 0, 1 or 2 is chosen; timeslots
                // and locations below work the same way.
                MeetingDate selectedDate = tempMeetingDates.get(rand.nextInt(0 + tempMeetingDates.size()));
                // If the chosen date has no timeslots, nothing is selected at all, even when other
                // dates have some.
                if (selectedDate.getTimeslots() == null || selectedDate.getTimeslots().size() == 0) {
                    if(CreateMeetingFragment.this.getView() != null) CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    return;
                }
                Timeslot selectedTimeslot = selectedDate.getTimeslots().get(rand.nextInt(0 + selectedDate.getTimeslots().size()));
                if (selectedTimeslot.getLocations() == null || selectedTimeslot.getLocations().size() == 0) {
                    if(CreateMeetingFragment.this.getView() != null) CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    return;
                }
                Location selectedLocation = selectedTimeslot.getLocations().get(rand.nextInt(0 + selectedTimeslot.getLocations().size()));

                // Called in this order because each call clears the level below it; swapping them
                // would wipe the time or location just set.
                CreateMeetingFragment.this.didSelectDate(selectedDate);
                CreateMeetingFragment.this.didSelectTime(selectedTimeslot);
                CreateMeetingFragment.this.didSelectLocation(selectedLocation);

                if(CreateMeetingFragment.this.getView() != null) CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
            }

            @Override
            public void onFailure(Call<BaseArrayModel<MeetingDate>> call, Throwable t) {
                CreateMeetingFragment.this.loadingFl.setVisibility(View.VISIBLE);
                ErrorUtils.showError(CreateMeetingFragment.this.topLevelView, "Error while getting meeting dates");
                t.printStackTrace();
            }
        });
    }

    /**
     * Dims to 30% and disables the time row until a date is stored, and the location row until
     * both a date and a timeslot are stored. With a date but the empty Timeslot, for example, time
     * is enabled and location is not. It returns at once when the view is gone, because network
     * callbacks also reach it.
     */
    private void updateMeetingOptions() {
        if (this.getView() == null) {
            return;
        }
        if (App.data.getLastSelectedMeetingDate().getDate() == null) {
            this.mTimeLl.setAlpha(0.3f);
            this.mTimeLl.setEnabled(false);
        } else {
            this.mTimeLl.setAlpha(1.0f);
            this.mTimeLl.setEnabled(true);
        }
        if (App.data.getLastSelectedMeetingDate().getDate() == null || App.data.getLastSelectedMeetingTimeslot().getTimeStart() == null) {
            this.mLocationLl.setAlpha(0.3f);
            this.mLocationLl.setEnabled(false);
        } else {
            this.mLocationLl.setAlpha(1.0f);
            this.mLocationLl.setEnabled(true);
        }
    }

    /**
     * Stores the date and replaces the timeslot with an empty one, so the time text returns to its
     * placeholder and its zone label is hidden. The stored location is not cleared here, but
     * requestMeeting refuses to send while the timeslot is empty. The date zone label is set only
     * when times are shown in the device's zone.
     */
    @Override
    public void didSelectDate(MeetingDate meetingDate) {
        App.data.setLastSelectedMeetingDate(meetingDate);
        App.data.setLastSelectedMeetingTimeslot(new Timeslot());
        this.mTimeValueTv.setText(App.data.getTranslation().meetingsNewMeetingTimePlaceholder);
        this.meetingTimeTimezone.setVisibility(View.GONE);
        this.mDateValueTv.setText(NewDateUtils.getInstance().formatCreateMeetingDate(meetingDate.getDateLong()));
        if (App.shouldShowMeetingTimeInLocalTimezone())
            meetingDateTimezone.setText(TimeZone.getDefault().getID());
        this.updateMeetingOptions();
    }

    /**
     * Stores the timeslot, clears the location and shows the range as "start - end". With exactly
     * one location, that location is chosen at once, so a slot with a single room fills the
     * location row without opening its dialog; with two or more, the placeholder stays. The
     * location list is read without a null check, so it must not be null.
     */
    @Override
    public void didSelectTime(Timeslot timeslot) {
        App.data.setLastSelectedMeetingTimeslot(timeslot);
        App.data.setLastSelectedMeetingLocation(new Location());
        this.mLocationValueTv.setText(App.data.getTranslation().meetingsNewMeetingLocationPlaceholder);
        this.mTimeValueTv.setText(NewDateUtils.getInstance().formatTime(timeslot.getTimeStart()) + " - " + NewDateUtils.getInstance().formatTime(timeslot.getTimeEnd()));
        if (App.shouldShowMeetingTimeInLocalTimezone()) {
            meetingTimeTimezone.setVisibility(View.VISIBLE);
            meetingTimeTimezone.setText("(" + TimeZone.getDefault().getID() + ")");
        }
        if (timeslot.getLocations().size() == 1) {
            Location theOneLocation = timeslot.getLocations().get(0);
            App.data.setLastSelectedMeetingLocation(theOneLocation);
            this.mLocationValueTv.setText(theOneLocation.getLocationName());
        }
        this.updateMeetingOptions();
    }

    /**
     * Stores and shows the location as given, without checking it against the stored timeslot.
     */
    @Override
    public void didSelectLocation(Location location) {
        App.data.setLastSelectedMeetingLocation(location);
        this.mLocationValueTv.setText(location.getLocationName());
        this.updateMeetingOptions();
    }

    /**
     * Checks the stored picks, shows the overlay, and sends either a reschedule patch for
     * meetingToRescheduleId or a new meeting. Both requests list the other user's id first and the
     * current user's id second as participants. The slot, location and container ids are read from
     * the chosen Location, so they must be set on it.
     */
    private void requestMeeting() {
        // A location counts as chosen only when its name is set. The empty Location stored when
        // the screen opens and by didSelectTime has no name.
        if (App.data.getLastSelectedMeetingDate().getDate() == null) {
            NToast.execute(this.getActivity(), App.getInstance().data.getTranslation().meetingErrorFillOutAllFields);
            return;
        }
        // Each missing field gives the same fill-out-all-fields message, and checking stops at the
        // first gap.
        if (App.data.getLastSelectedMeetingDate().getDate() == null || App.data.getLastSelectedMeetingTimeslot().getTimeStart() == null) {
            NToast.execute(this.getActivity(), App.getInstance().data.getTranslation().meetingErrorFillOutAllFields);
            return;
        }
        if (App.data.getLastSelectedMeetingLocation().getLocationName() == null) {
            NToast.execute(this.getActivity(), App.getInstance().data.getTranslation().meetingErrorFillOutAllFields);
            return;
        }
        final Location location = App.data.getLastSelectedMeetingLocation();
        // The overlay stays up until the request's callback hides it.
        this.loadingFl.setVisibility(View.VISIBLE);
        if (this.reschedule) {
            NLog.i(TAG, "Rescheduled");
            MixpanelAPI.getInstance(this.getContext(), Properties.getInstance().getMixpanelKey()).track("Create meeting reschedule");
            List<Long> participants = new ArrayList<>();
            participants.add((long) this.meetingUser.getId().intValue());
            participants.add(App.getCurrentUserId());
            RetrofitApi.getInstance().getApiInterface().patchMeeting(String.valueOf(this.meetingToRescheduleId), new PostMeetingReschedule(location.getLocationId().intValue(), location.getSlotId().intValue(), this.personalMessage, App.getInstance().getLoggedInUser().getId(), participants, location.getContainerId().intValue())).enqueue(new Callback<BaseModel<MessageReturn>>(){

                @Override
                public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                    // A server error shows the generic message and hides the overlay; the screen
                    // stays open so the user can try again.
                    if (!response.isSuccessful()) {
                        NLog.e(TAG, response.message());
                        NToast.execute(CreateMeetingFragment.this.getActivity(), App.getInstance().data.getTranslation().errorRandomErrorAlertText);
                        CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                        return;
                    }
                    if(CreateMeetingFragment.this.getView() != null) CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    // On success the meeting lists are told three ways: a local broadcast, an
                    // EventBus event naming the other user, and a direct reload of
                    // MeetingListFragment.
                    LocalBroadcastManager.getInstance(CreateMeetingFragment.this.getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_REFRESH_MEETINGS"));
                    EventBus.getDefault().post(new MeetingChangedOrCreatedEvent(CreateMeetingFragment.this.meetingUser.getId()));

                    try {
                        // The reload is wrapped so that its failure is only logged and cannot stop
                        // the screen from closing.
                        MeetingListFragment.getInstance().getList();
                    } catch (Exception exception) {
                        NLog.e(exception);
                    }

                    // The screen is closed last, after every notification has been sent.
                    CreateMeetingFragment.this.popActivityBackStack();
                }

                @Override
                public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                    // A failure that arrives after the view is gone is dropped without touching
                    // any view.
                    if (CreateMeetingFragment.this.getView() == null) {
                        return;
                    }
                    CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    NToast.execute(CreateMeetingFragment.this.getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                }
            });
        } else {
            NLog.i(TAG, "CREATE");
            MixpanelAPI.getInstance(this.getContext(), Properties.getInstance().getMixpanelKey()).track("Create meeting schedule");
            List<Long> participants = new ArrayList<>();
            participants.add((long) this.meetingUser.getId().intValue());
            participants.add(App.getCurrentUserId());
            RetrofitApi.getInstance().getApiInterface().postMeeting(new PostMeeting(location.getContainerId().intValue(), location.getLocationId().intValue(), App.getCurrentUserId(), participants, location.getSlotId().intValue(), this.personalMessage)).enqueue(new Callback<BaseModel<MeetingId>>(){

                @Override
                public void onResponse(Call<BaseModel<MeetingId>> call, Response<BaseModel<MeetingId>> response) {
                    // The overlay is hidden first, for both outcomes, while the view exists.
                    if (CreateMeetingFragment.this.getView() != null) {
                        CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    }
                    if (!response.isSuccessful()) {
                        // A 400 reply is shown as the pending-meeting limit being reached; any
                        // other error gets the generic message.
                        if (response.code() == 400) {
                            NToast.execute(CreateMeetingFragment.this.getActivity(), App.getInstance().data.getTranslation().pendingMeetingsLimitReachedPopupTitle);
                        } else {
                            NToast.execute(CreateMeetingFragment.this.getActivity(), App.getInstance().data.getTranslation().errorRandomErrorAlertText);
                        }
                        NLog.e(TAG, response.message());
                        return;
                    }
                    LocalBroadcastManager.getInstance(CreateMeetingFragment.this.getActivity()).sendBroadcast(new Intent("LOCALBROADCAST_REFRESH_MEETINGS"));
                    EventBus.getDefault().post(new MeetingChangedOrCreatedEvent(CreateMeetingFragment.this.meetingUser.getId()));

                    try {
                        MeetingListFragment.getInstance().getList();
                    } catch (Exception exception) {
                        NLog.e(exception);
                    }

                    CreateMeetingFragment.this.popActivityBackStack();
                }

                @Override
                public void onFailure(Call<BaseModel<MeetingId>> call, Throwable t) {
                    if (CreateMeetingFragment.this.getView() == null) {
                        return;
                    }
                    CreateMeetingFragment.this.loadingFl.setVisibility(View.GONE);
                    NToast.execute(CreateMeetingFragment.this.getActivity(), App.getInstance().data.getTranslation().errorConnectionAlertText);
                }
            });
        }
    }

    /**
     * Optional; with no listener set, onPause skips the call.
     */
    public void setListener(CreateMeetingDismissListener listener) {
        this.listener = listener;
    }

    /**
     * Opens the personal message screen with the current text so it can be edited. The saved text
     * is taken in by onPersonalMessageEntered when a PersonalMessageSavedEvent is posted.
     */
    @OnClick(value={2131231723})
    public void onPersonalMessageClick() {
        MainFragmentActivity.openPersonalMessageScreen(this.personalMessage);
    }

    /**
     * Runs through EventBus, and only while this fragment is registered with it. The text is kept
     * for the next request, and a null or empty text brings the prompt back.
     */
    @Subscribe
    public void onPersonalMessageEntered(PersonalMessageSavedEvent event) {
        this.personalMessage = event.getPersonalMessage();
        if (!TextUtils.isEmpty(this.personalMessage)) {
            this.personalMessageSubtitle.setText(this.personalMessage);
        } else {
            this.personalMessageSubtitle.setText(App.data.getTranslation().personalMessageButtonText);
        }
    }

    /**
     * Implemented by whoever opened this screen; onPause calls it on every pause.
     */
    public static interface CreateMeetingDismissListener {
        public void didDismissMeetingCreation();
    }

}
