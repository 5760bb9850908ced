/*
 * Loads the schedule for the current event and user into a sticky-header RecyclerView. It reloads
 * on each setFragment call, on pull-to-refresh, and on the meeting and session EventBus events. A
 * row tap goes to a session screen, a meeting screen or a dialog. A 1:1 meeting first needs its
 * full Meeting fetched by the other attendee's id. The row actions pass that same attendee id to
 * MeetingFrament's static respond and reschedule. The success event from respond brings the reload
 * back here.
 */
package com.zenredor.menu.meetings;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersDecoration;
import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.dialog.ExternalMeetingDialog;
import com.zenredor.eventbus.MeetingChangedOrCreatedEvent;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.fragments.BaseFragmentNew;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.util.adapters.MeetingsListAdapter;
import com.zenredor.util.retrofit.RetrofitApi;
import com.zenredor.util.retrofit.models.BaseArrayModel;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.ScheduleAttendee;
import com.zenredor.util.retrofit.models.ScheduleItem;

import dk.taltaren.utils.NLog;

import org.greenrobot.eventbus.Subscribe;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * "My schedule", the first page of the Schedule tab: the user's meetings and the sessions on
 * their schedule, from the server, under sticky "happening now" / "upcoming" headers. A session
 * opens its details, a 1:1 meeting its meeting screen, anything else (team or external meetings)
 * the external meeting dialog. Pending requests to the user are answered in the rows.
 */
public class MeetingListFragment extends BaseFragmentNew implements MeetingsListAdapter.ItemClickListener, MeetingsListAdapter.MeetingActionsListener, SwipeRefreshLayout.OnRefreshListener {

    private static final String TAG = MeetingListFragment.class.getSimpleName();

    /**
     * Set by the constructor, so it holds whichever instance was constructed most recently, not
     * necessarily the one on screen.
     */
    private static MeetingListFragment instance;

    private SwipeRefreshLayout swipeRefreshLayout;
    private MeetingsListAdapter adapter;
    private StickyRecyclerHeadersDecoration headersDecor;

    public MeetingListFragment() {
        instance = this;
    }

    /**
     * The schedule created last, which screens that change meetings tell to reload.
     */
    public static MeetingListFragment getInstance() {
        return instance;
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_meeting_list;
    }

    @Override
    public void initResources(View v) {
        super.initResources(v);
        swipeRefreshLayout = (SwipeRefreshLayout) v.findViewById(R.id.meeting_list_srl);
        swipeRefreshLayout.setOnRefreshListener(this);
        RecyclerView recyclerView = (RecyclerView) v.findViewById(R.id.meeting_list_rv);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new MeetingsListAdapter(getContext(), this);
        adapter.setMeetingActionsListener(this);
        recyclerView.setAdapter(adapter);
        // The decoration caches header views, so every data change must be followed by
        // invalidateHeaders.
        headersDecor = new StickyRecyclerHeadersDecoration(adapter);
        recyclerView.addItemDecoration(headersDecor);
    }

    @Override
    public void setFragment() {
        getList();
    }

    @Override
    public void onRefresh() {
        getList();
    }

    /**
     * Loads the schedule again and shows it; a failed load keeps the rows shown.
     */
    public void getList() {
        RetrofitApi.getInstance().getApiInterface().getSchedule(App.getCurrentContainerId(), App.getCurrentUserIdString()).enqueue(new Callback<BaseArrayModel<ScheduleItem>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<ScheduleItem>> call, Response<BaseArrayModel<ScheduleItem>> response) {
                // A reply can arrive after the view is gone; this check keeps the swipe layout
                // from being touched then.
                if (getView() == null) {
                    return;
                }
                // The refresh spinner stops on every reply, even when the reply is an error.
                swipeRefreshLayout.setRefreshing(false);
                if (!response.isSuccessful()) {
                    NLog.e(TAG, response.message());
                    return;
                }
                adapter.setItems(response.body().data);
                adapter.notifyDataSetChanged();
                headersDecor.invalidateHeaders();
            }

            @Override
            public void onFailure(Call<BaseArrayModel<ScheduleItem>> call, Throwable t) {
                NLog.e(TAG, t);
                if (getView() != null) {
                    swipeRefreshLayout.setRefreshing(false);
                }
            }
        });
    }

    @Override
    public void onItemPressed(int position) {
        ScheduleItem item = adapter.getItem(position);
        // Sessions and workshops open their details with both the id and the item. Regular
        // meetings need a fetch first, and anything else opens the dialog.
        if (item.isSession() || item.isWorkshop()) {
            Bundle args = new Bundle();
            args.putString(SessionDetailsFragment.ARGS_SESSION_ID, item.getId());
            args.putParcelable(SessionDetailsFragment.ARGS_SCHEDULE_ITEM, item);
            getMainFragmentActivity().addFragment(new SessionDetailsFragment(), args, SessionDetailsFragment.class.getName(), "Right", "Right");
        } else if (item.isRegularMeeting()) {
            openMeeting(item);
        } else {
            new ExternalMeetingDialog(getContext(), item).show();
        }
    }

    /**
     * The meeting screen takes the meeting itself, which the server gives among the meetings with
     * the other attendee.
     */
    private void openMeeting(final ScheduleItem item) {
        // Example: for a 1:1 meeting with attendee 42, this fetches all meetings with user 42 and
        // then picks the one whose id matches the row.
        RetrofitApi.getInstance().getApiInterface().getMeetingWithUser(getOtherAttendeeId(item)).enqueue(new Callback<BaseArrayModel<Meeting>>() {
            @Override
            public void onResponse(Call<BaseArrayModel<Meeting>> call, Response<BaseArrayModel<Meeting>> response) {
                // An error reply, or an activity that is gone, leaves the tap with no visible
                // result.
                if (!response.isSuccessful() || getMainFragmentActivity() == null) {
                    NLog.e(TAG, response.message());
                    return;
                }
                for (Meeting meeting : response.body().data) {
                    // Compares the numeric meeting id as text against the row's string id. If no
                    // meeting matches, nothing opens.
                    if (String.valueOf(meeting.getMeetingId()).equals(item.getId())) {
                        Bundle args = new Bundle();
                        args.putParcelable(MeetingFrament.ARGS_MEETING, meeting);
                        getMainFragmentActivity().addFragment(new MeetingFrament(), args, MeetingFrament.class.getName(), "Right", "Right");
                        return;
                    }
                }
            }

            @Override
            public void onFailure(Call<BaseArrayModel<Meeting>> call, Throwable t) {
                showAndLogError(t);
            }
        });
    }

    /**
     * The first attendee who is not the user, whom a 1:1 meeting is with.
     */
    private static long getOtherAttendeeId(ScheduleItem item) {
        // Returns the first attendee id that differs from the user's. With no attendees, or only
        // the user, it returns 0. The id must be numeric, or parseLong throws.
        for (ScheduleAttendee attendee : item.getAttendees()) {
            if (!attendee.getId().equals(App.getCurrentUserIdString())) {
                return Long.parseLong(attendee.getId());
            }
        }
        return 0;
    }

    @Override
    public void onAcceptedClick(ScheduleItem meeting) {
        // The row's string id is passed to respond unchanged. Success posts the event that reloads
        // this list.
        MeetingFrament.respond(meeting.getId(), "accepted", getOtherAttendeeId(meeting));
    }

    @Override
    public void onCancelClick(ScheduleItem meeting) {
        MeetingFrament.respond(meeting.getId(), MeetingFrament.STATUS_DECLINED, getOtherAttendeeId(meeting));
    }

    @Override
    public void onRescheduleClick(ScheduleItem meeting) {
        // parseInt requires a numeric row id and throws NumberFormatException on anything else.
        MeetingFrament.reschedule(getOtherAttendeeId(meeting), Integer.parseInt(meeting.getId()));
    }

    @Subscribe
    public void onMeetingChanged(MeetingChangedOrCreatedEvent event) {
        // Any meeting change reloads the whole schedule; no single row is patched.
        getList();
    }

    @Subscribe
    public void onSessionAdded(SessionAddedEvent event) {
        getList();
    }

    @Subscribe
    public void onSessionRemoved(SessionRemovedEvent event) {
        getList();
    }
}
