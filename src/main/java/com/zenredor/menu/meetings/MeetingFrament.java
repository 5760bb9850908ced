/*
 * Shows one meeting read from the fragment arguments and picks the two answer buttons from the
 * user's role and the meeting's state. The two static helpers carry out the answers, and
 * MeetingListFragment's rows call them too. respond posts the status, then on success sends a
 * local broadcast and an EventBus MeetingChangedOrCreatedEvent. That event also reaches this
 * screen and closes it. reschedule first fetches the other user, then opens CreateMeetingFragment
 * in reschedule mode.
 */
package com.zenredor.menu.meetings;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.util.Constants;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.model.Translation;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseModel;
import com.zenredor.util.retrofit.models.BaseThingModel;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.MessageReturn;
import com.zenredor.util.retrofit.postmodels.PostMeetingAccept;

import dk.taltaren.controllers.font.NFontContainer;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.NToast;

import java.util.TimeZone;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The details of one meeting (ARGS_MEETING) and the answers the user can give: the recipient of a
 * pending request declines or accepts it; its requestor, or either side of an accepted meeting,
 * cancels (declines) or reschedules it. Once the meeting changes the screen closes, and the
 * meeting lists and profile cards reload.
 */
public class MeetingFrament extends BaseFragmentNew {

    private static final String TAG = MeetingFrament.class.getSimpleName();
    /**
     * The value must be a parcelable Meeting. initResources reads it without a null check, so a
     * missing meeting fails at the first getter.
     */
    public static final String ARGS_MEETING = "ARGS_MEETING";
    /**
     * Sent both for declining a request and for cancelling a meeting; the list rows reuse it.
     */
    public static final String STATUS_DECLINED = "declined";

    private Meeting meeting;
    /**
     * The party who is not the current user. It is sent with every answer so listeners know whose
     * meetings changed.
     */
    private long otherUserId;

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_meeting;
    }

    @Override
    public void initResources(View v) {
        super.initResources(v);
        meeting = getArguments().getParcelable(ARGS_MEETING);
        TextView header = (TextView) v.findViewById(R.id.meeting_header_tv);
        TextView date = (TextView) v.findViewById(R.id.meeting_date_tv);
        TextView time = (TextView) v.findViewById(R.id.meeting_time_tv);
        TextView location = (TextView) v.findViewById(R.id.meeting_location_tv);
        TextView message = (TextView) v.findViewById(R.id.meeting_message_tv);
        Button leftButton = (Button) v.findViewById(R.id.meeting_left_btn);
        Button rightButton = (Button) v.findViewById(R.id.meeting_right_btn);
        NFontContainer.setFont(App.latoBold, header, leftButton, rightButton);
        NFontContainer.setFont(App.latoRegular, date, time, location, message);
        v.findViewById(R.id.meeting_back_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popActivityBackStack();
            }
        });

        // Example: if the meeting's requestor id equals the current user id, the user is the
        // requestor and otherUserId becomes the recipient id.
        boolean isRequestor = meeting.getRequestorId() == App.getCurrentUserId();
        otherUserId = isRequestor ? meeting.getRecipientId() : meeting.getRequestorId();
        // Uses either the device zone id or the meeting's own zone, depending on the app setting.
        // Date and both times are formatted in that one zone.
        String timezone = App.shouldShowMeetingTimeInLocalTimezone() ? TimeZone.getDefault().getID() : meeting.getTimezone();
        date.setText(NewDateUtils.getInstance().formatMeetingDetailsDate(meeting.getDateStart(), timezone));
        time.setText(String.format("%s - %s", NewDateUtils.getInstance().formatTime(meeting.getDateStart(), timezone),
                NewDateUtils.getInstance().formatTime(meeting.getDateEnd(), timezone)));
        location.setText(meeting.getLocation());
        message.setText(meeting.getMessage());
        message.setVisibility(TextUtils.isEmpty(meeting.getMessage()) ? View.GONE : View.VISIBLE);

        Translation translation = App.data.getTranslation();
        String headerText;
        // Only the recipient of a pending request gets Accept, and only when the request is not
        // flagged for rescheduling. A pending request with that flag falls to the else branch even
        // for the recipient, so the buttons read Cancel and Reschedule.
        if (meeting.isPending() && !isRequestor && !meeting.isNeedReschedule()) {
            // A request to the user: decline or accept.
            headerText = translation.meetingsPendingMeetingForYou;
            leftButton.setText(translation.meetingsDeclineButton);
            rightButton.setText(translation.meetingsAcceptButton);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    respond(String.valueOf(meeting.getMeetingId()), "accepted", otherUserId);
                }
            });
        } else {
            // Every other case shows Cancel and Reschedule: the requestor's own pending request, a
            // rescheduled request, or a scheduled meeting.
            headerText = meeting.isPending() ? translation.meetingsPendingMeetingFromYou : translation.meetingsScheduledMeetingHeader;
            leftButton.setText(translation.utilCancel);
            rightButton.setText(translation.meetingsRescheduleButton);
            rightButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The reschedule screen takes this screen's place.
                    popActivityBackStack();
                    // reschedule is static and opens its screen through
                    // MainFragmentActivity.getInstance, so it still works after this fragment has
                    // popped.
                    reschedule(otherUserId, meeting.getMeetingId());
                }
            });
        }
        // The [user_name] placeholder becomes the other party's name; for a requestor, that is the
        // recipient.
        header.setText(headerText.replace("[user_name]", isRequestor ? meeting.getRecipient() : meeting.getRequestor()));
        // The left button declines in both branches, so Decline and Cancel send the same status.
        leftButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                respond(String.valueOf(meeting.getMeetingId()), STATUS_DECLINED, otherUserId);
            }
        });
        // A declined meeting has nothing left to answer; an ended one is rated instead.
        boolean open = meeting.isPending() || meeting.isScheduled();
        // A closed meeting is passed as null. The rating container decides its own visibility, and
        // the next line reads it back.
        new RatingButtonsContainer(v).setMeeting(open ? meeting : null);
        boolean ended = v.findViewById(R.id.rating_buttons_container).getVisibility() == View.VISIBLE;
        // Example: a pending meeting with rating hidden shows the buttons, while a declined
        // meeting hides them because open is false.
        v.findViewById(R.id.meeting_buttons_ll).setVisibility(open && !ended ? View.VISIBLE : View.GONE);
    }

    @Override
    public void setFragment() {
    }

    /**
     * The shown meeting is out of date once any meeting changes.
     */
    @Subscribe
    public void onMeetingChanged(MeetingChangedOrCreatedEvent event) {
        // Pops only while this screen is on top, so that a change event arriving under another
        // screen does not close that screen instead.
        if (getMainFragmentActivity() != null && getMainFragmentActivity().getFragmentOnTop() == this) {
            popActivityBackStack();
        }
    }

    /**
     * Stores the user's answer ("accepted" or "declined") to the meeting with the other user. On
     * success the screens that show meetings reload: the profile card through the local broadcast,
     * the schedule and this screen through MeetingChangedOrCreatedEvent.
     */
    static void respond(String meetingId, String status, final long otherUserId) {
        // The answer is posted under the current user's id. The status string goes to the server
        // unchanged.
        RetrofitApi.getInstance().getApiInterface().acceptOrDeclineMeeting(meetingId, App.getCurrentUserIdString(), new PostMeetingAccept(status)).enqueue(new Callback<BaseModel<MessageReturn>>() {
            @Override
            public void onResponse(Call<BaseModel<MessageReturn>> call, Response<BaseModel<MessageReturn>> response) {
                // A non-2xx reply shows the generic error and sends no refresh, so the shown lists
                // keep their old state.
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    NToast.execute(App.getInstance(), App.data.getTranslation().errorRandomErrorAlertText);
                    return;
                }
                LocalBroadcastManager.getInstance(App.getInstance()).sendBroadcast(new Intent(Constants.LOCALBROADCAST_REFRESH_MEETINGS));
                EventBus.getDefault().post(new MeetingChangedOrCreatedEvent(otherUserId));
            }

            @Override
            public void onFailure(Call<BaseModel<MessageReturn>> call, Throwable t) {
                NLog.e(TAG, t);
                NToast.execute(App.getInstance(), App.data.getTranslation().errorConnectionAlertText);
            }
        });
    }

    /**
     * Opens the reschedule screen of the meeting, once the other user's profile, which that screen
     * shows and books against, has loaded.
     */
    static void reschedule(long otherUserId, final int meetingId) {
        RetrofitApi.getInstance().getApiInterface().getUser(App.getCurrentContainerId(), otherUserId).enqueue(new Callback<BaseThingModel>() {
            @Override
            public void onResponse(Call<BaseThingModel> call, Response<BaseThingModel> response) {
                // A failed reply, an empty body or a missing activity is logged and nothing opens,
                // with no message shown to the user.
                if (!response.isSuccessful() || response.body().data == null || MainFragmentActivity.getInstance() == null) {
                    NLog.e(TAG, response.message());
                    return;
                }
                Bundle args = new Bundle();
                args.putSerializable("user", response.body().data);
                // The reschedule flag and the meeting id tell the create screen to move this
                // meeting rather than request a new one.
                args.putBoolean("reschedule", true);
                args.putInt("meeting_id", meetingId);
                MainFragmentActivity.getInstance().addFragment(new CreateMeetingFragment(), args, CreateMeetingFragment.class.getName(), "Right", "Right");
            }

            @Override
            public void onFailure(Call<BaseThingModel> call, Throwable t) {
                NLog.e(TAG, t);
                NToast.execute(App.getInstance(), App.data.getTranslation().errorConnectionAlertText);
            }
        });
    }
}
