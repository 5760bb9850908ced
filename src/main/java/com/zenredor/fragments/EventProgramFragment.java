/*
 * Shows an event program as a horizontal strip of dates above a vertical list of that date's
 * sessions, with all data read from App.data and reloaded through EventProgramEndpoint on
 * pull-to-refresh. Event-bus subscribers drive updates: a successful load rebuilds both lists,
 * while filter and search actions hide the strip and put a separate search adapter into the
 * session recycler. The day adapter is restored whenever neither is active, and pull-to-refresh
 * only fetches while it is shown. Schedule add and remove results flip the attendance flag on the
 * cached item, and each redraw clears the row's progress spinner. Until the user taps a date or
 * opens a session, every plain refresh jumps the selection to today.
 */
package com.zenredor.fragments;

import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.DateUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.eventbus.ApiCallFailedEvent;
import com.zenredor.eventbus.EventProgramLoadedEvent;
import com.zenredor.eventbus.SessionAddedEvent;
import com.zenredor.eventbus.SessionChangedEvent;
import com.zenredor.eventbus.SessionLimitReachedEvent;
import com.zenredor.eventbus.SessionRemovedEvent;
import com.zenredor.eventbus.action.ActionDoEventProgramFilterEvent;
import com.zenredor.eventbus.action.ActionEventProgramSearchEvent;
import com.zenredor.eventbus.search.SearchCompleteNoResultsEvent;
import com.zenredor.eventbus.search.SearchCompleteWithResultsEvent;
import com.zenredor.lists.EventProgramSearchAdapter;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.networking.EventProgramEndpoint;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.font.NFontContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class EventProgramFragment extends BaseFragmentNew implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Created lazily by getInstance and never reset in this class, so every caller receives the
     * same fragment object.
     */
    private static EventProgramFragment instance;

    private LinearLayoutManager horizontalLayoutManager, verticalLayoutManager;

    @Bind(R.id.calendar_recycler)
    RecyclerView calendarRecycler;

    @Bind(R.id.sessions_recycler)
    RecyclerView sessionsRecycler;

    @Bind(R.id.swipe_to_refresh_container)
    SwipeRefreshLayout swipeRefreshLayout;

    /**
     * Kept across searches and filters, so refreshList can put the same day adapter back after a
     * search adapter has replaced it.
     */
    private EventProgramSessionsAdapter sessionsAdapter;
    private EventProgramCalendarAdapter calendarAdapter;

    /**
     * Starts true and is cleared by a date tap or by opening a session; while it is true, each
     * plain refresh selects today's date.
     */
    private boolean shouldShowCurrentDay = true;

    public static EventProgramFragment getInstance() {
        if (instance == null) instance = new EventProgramFragment();
        return instance;
    }

    @Override
    public void setFragment() {
    }

    @Override
    public int getLayoutResource() {
        return R.layout.fragment_event_program;
    }

    @Override
    public void initResources(View view) {
        // The two adapters start out with empty lists, so both recyclers can be attached before
        // any data has arrived.
        horizontalLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        calendarRecycler.setLayoutManager(horizontalLayoutManager);
        calendarAdapter = new EventProgramCalendarAdapter();
        calendarAdapter.setDates(Collections.<Date>emptyList());
        calendarRecycler.setAdapter(calendarAdapter);

        verticalLayoutManager = new LinearLayoutManager(getActivity());
        sessionsRecycler.setLayoutManager(verticalLayoutManager);
        sessionsAdapter = new EventProgramSessionsAdapter();
        sessionsAdapter.setEventProgramItems(Collections.<EventProgramItem>emptyList());
        sessionsRecycler.setAdapter(sessionsAdapter);

        swipeRefreshLayout.setOnRefreshListener(this);
        swipeRefreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.colorAccent, R.color.colorPrimaryLight, R.color.theme_yellow);

        // A null event is passed here; the handler never reads its argument. It shows filtered
        // results when a filter is active, and otherwise the stored program for the selected day.
        onEventProgramFilter(null);
    }

    /**
     * The spinner shown here is turned off in onEventProgramLoaded once an EventProgramLoadedEvent
     * arrives.
     */
    public void getData() {
        swipeRefreshLayout.setRefreshing(true);
        EventProgramEndpoint.getInstance().loadEventProgram();
    }

    @Subscribe
    public void onEventProgramLoaded(EventProgramLoadedEvent event) {
        // The spinner stops on failure as well as on success, but only a successful load rebuilds
        // the lists.
        swipeRefreshLayout.setRefreshing(false);
        if (!event.isSuccess()) return;
        refreshList();
    }

    /**
     * The dates are set first because setDates resets an out-of-range selection to 0. Only after
     * that does getCurrentDate name the date whose sessions are loaded.
     */
    private void refreshList() {
        calendarRecycler.setVisibility(View.VISIBLE);
        calendarAdapter.setDates(App.data.getEventProgramDates());
        calendarAdapter.notifyDataSetChanged();
        // After a search or filter, the recycler still holds an EventProgramSearchAdapter; this
        // swaps the day adapter back in.
        if (!(sessionsRecycler.getAdapter() instanceof EventProgramSessionsAdapter))
            sessionsRecycler.setAdapter(sessionsAdapter);
        sessionsAdapter.setEventProgramItems(App.data.getEventProgram(calendarAdapter.getCurrentDate()));
        sessionsAdapter.notifyDataSetChanged();

        // setNewCalendarItem loads sessions again for today's index, or for index 0 when today is
        // not among the dates. This replaces the list set just above.
        if (shouldShowCurrentDay) setNewCalendarItem(getTodayDateIfExists());
    }

    /**
     * Null or empty text returns to the day view. Otherwise the results of
     * App.data.searchInEventProgram go into a new search adapter, and the date strip is hidden
     * because the results are not grouped by day.
     */
    private void refreshList(String searchText) {
        if (TextUtils.isEmpty(searchText)) {
            refreshList();
            return;
        }
        calendarRecycler.setVisibility(View.GONE);
        EventProgramSearchAdapter adapter = new EventProgramSearchAdapter();
        adapter.setEventProgramItems(App.data.searchInEventProgram(searchText));
        sessionsRecycler.setAdapter(adapter);
        // Lets other listeners react to the outcome: a result count of zero posts the no-results
        // event, and anything else posts the with-results event.
        if (adapter.getItemCount() == 0) EventBus.getDefault().post(new SearchCompleteNoResultsEvent());
        else EventBus.getDefault().post(new SearchCompleteWithResultsEvent());
    }

    /**
     * Also called directly from initResources with null. With no filter value selected it falls
     * back to the day view; otherwise the filtered items are shown exactly as search results are.
     */
    @Subscribe
    public void onEventProgramFilter(ActionDoEventProgramFilterEvent event) {
        if (!App.data.isAnyFilterValuesSelected()) {
            refreshList();
            return;
        }

        calendarRecycler.setVisibility(View.GONE);
        EventProgramSearchAdapter adapter = new EventProgramSearchAdapter();
        adapter.setEventProgramItems(App.data.filterEventProgram());
        sessionsRecycler.setAdapter(adapter);
        if (adapter.getItemCount() == 0) EventBus.getDefault().post(new SearchCompleteNoResultsEvent());
        else EventBus.getDefault().post(new SearchCompleteWithResultsEvent());
    }

    @Subscribe
    public void onEventProgramSearch(ActionEventProgramSearchEvent event) {
        refreshList(event.getSearchText());
    }

    /**
     * Returns the position of the first date that DateUtils.isToday accepts, using the device's
     * time zone, or 0 when none matches. For example, dates of yesterday, today and tomorrow give
     * 1, and a program that lies entirely in the past gives 0.
     */
    private int getTodayDateIfExists() {
        int idx = 0;
        for (Date date : App.data.getEventProgramDates()) {
            if (DateUtils.isToday(date.getTime())) return idx;
            idx++;
        }
        return 0;
    }

    /**
     * During a search or filter the spinner is simply stopped, because a reload would only rebuild
     * the hidden day view.
     */
    @Override
    public void onRefresh() {
        if (sessionsRecycler.getAdapter() instanceof EventProgramSessionsAdapter) {
            getData();
        } else {
            swipeRefreshLayout.setRefreshing(false);
        }

    }

    public void setNewCalendarItem(int idx) {
        // A negative index is clamped to 0; getAdapterPosition returns -1 for a holder that is no
        // longer in the adapter. An index past the end is not clamped, and getCurrentDate then
        // returns null.
        calendarAdapter.selectedIndex = Math.max(0, idx);
        calendarAdapter.notifyDataSetChanged();
        sessionsAdapter.setEventProgramItems(App.data.getEventProgram(calendarAdapter.getCurrentDate()));
        sessionsAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onSessionsChanged(SessionChangedEvent event) {
        // Only changes reported from the details screen trigger a full reload; other change types
        // are ignored here.
        if (event.getType() == SessionChangedEvent.TYPE.IN_DETAILS) getData();
    }

    /**
     * The item is marked as attending and every row is redrawn. Because setData hides the progress
     * bar, this also ends the spinner that addToSchedule started. Only sessions on the currently
     * selected date can be found.
     */
    @Subscribe
    public void onSessionAdded(SessionAddedEvent event) {
        EventProgramItem item = getEventProgramItem(event.getSessionId());
        if (item != null) item.setIsAttending(1);
        sessionsAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void showMeetingLimitReached(SessionLimitReachedEvent event) {
        // Only a redraw: rows whose request hit the limit lose their spinner and show the icon
        // again, with attendance unchanged.
        sessionsAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onApiError(ApiCallFailedEvent event) {
        // Only failures of the add and remove requests are handled. The redraw restores icons on
        // rows still showing a progress bar, and then the error is shown.
        if ("TAG_ADD_SESSION_REQUEST".equals(event.getTag())
                || "TAG_REMOVE_SESSION_REQUEST".equals(event.getTag())) {
            sessionsAdapter.notifyDataSetChanged();
            MainFragmentActivity.getInstance().showAndLogError("Something went wrong. Please try again later");
        }

    }

    @Subscribe
    public void onSessionRemoved(SessionRemovedEvent event) {
        // The mirror of onSessionAdded: the attendance flag is cleared and the rows are redrawn,
        // which also removes the spinner.
        EventProgramItem item = getEventProgramItem(event.getSessionId());
        if (item != null) item.setIsAttending(0);
        sessionsAdapter.notifyDataSetChanged();
    }

    /**
     * Looks only in the list for the selected date and compares with item.getId().equals, so every
     * item id there must be non-null. Returns null when no list exists for that date or when no id
     * matches.
     */
    private EventProgramItem getEventProgramItem(String id) {
        List<EventProgramItem> list = App.data.getEventProgram(calendarAdapter.getCurrentDate());
        if (list == null) return null;
        for (EventProgramItem item : list) {
            if (item.getId().equals(id)) return item;
        }
        return null;
    }

    /**
     * An inner, non-static class, so a tap can call the fragment's setNewCalendarItem and clear
     * shouldShowCurrentDay.
     */
    class CalendarDateViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.text)
        TextView text;

        /**
         * Puts the day of the month above the abbreviated weekday in the default locale; for
         * example, the 7th on a Tuesday shows "7" over "Tue".
         */
        private SimpleDateFormat format = new SimpleDateFormat("d\nEEE");

        public CalendarDateViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            NFontContainer.setFont(App.latoRegular, new TextView[]{text});
        }

        /**
         * The selected date uses the global colour from Properties, and the others are grey. The
         * click listener is set again on every bind of the same holder.
         */
        private void setData(Date date, boolean isSelected) {
            text.setText(format.format(date));
            if (isSelected) text.setTextColor(Properties.getInstance().getGlobalColor());
            else text.setTextColor(getContext().getResources().getColor(R.color.greyish_purple));
            itemView.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Selects the tapped position, then stops later refreshes from jumping back to today.
            setNewCalendarItem(getAdapterPosition());
            shouldShowCurrentDay = false;
        }
    }

    /**
     * The fragment reads and writes selectedIndex directly instead of going through a setter.
     */
    private class EventProgramCalendarAdapter extends RecyclerView.Adapter<CalendarDateViewHolder> {

        private List<Date> dates = new ArrayList<>();
        private int selectedIndex = 0;

        @Override
        public CalendarDateViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_program_calendar, parent, false);
            return new CalendarDateViewHolder(view);
        }

        @Override
        public void onBindViewHolder(CalendarDateViewHolder holder, int position) {
            holder.setData(dates.get(position), position == selectedIndex);
        }

        @Override
        public int getItemCount() {
            return dates.size();
        }

        /**
         * The list is kept by reference. The selection survives unless it would point past the new
         * list; for an empty list it becomes 0, and getCurrentDate then returns null.
         */
        public void setDates(List<Date> dates) {
            this.dates = dates;
            if (selectedIndex >= dates.size()) selectedIndex = 0;
        }

        /**
         * Returns null, not an exception, for any index outside the list, including the empty
         * list.
         */
        public Date getCurrentDate() {
            if (selectedIndex >= dates.size() || selectedIndex < 0) return null;
            return dates.get(selectedIndex);
        }
    }

    class EventProgramSessionsViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        @Bind(R.id.title)
        TextView title;

        @Bind(R.id.description)
        TextView description;

        @Bind(R.id.color_divider)
        View colorDivider;

        @Bind(R.id.time_text)
        TextView timeText;

        @Bind(R.id.location)
        TextView location;

        @Bind(R.id.calendar_icon)
        ImageView calendarIcon;

        @Bind(R.id.progress)
        ProgressBar progress;

        @Bind(R.id.location_icon)
        View locationIcon;

        @Bind(R.id.track_name_divider)
        View trackNameDivider;

        @Bind(R.id.track_name)
        TextView trackName;

        @Bind(R.id.recommended_badge)
        TextView recommendedBadge;

        /**
         * The row currently bound and the row above it; item is what the click handlers act on.
         */
        EventProgramItem item;
        EventProgramItem previousItem;

        public EventProgramSessionsViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            itemView.setOnClickListener(this);
        }

        private void setData(EventProgramItem item, EventProgramItem previousItem) {
            this.item = item;
            this.previousItem = previousItem;
            // Clears any spinner left over from a schedule request. Every add or remove result
            // ends in a redraw, so this is what brings the icon back.
            progress.setVisibility(View.GONE);
            calendarIcon.setVisibility(View.VISIBLE);
            title.setText(item.getName());
            location.setText(item.getSessionLocation());

            // The badge starts hidden and is shown only by the expiry branches below.
            recommendedBadge.setVisibility(View.GONE);
            recommendedBadge.setText(App.data.getTranslation().homeRecommendations);

            int color = UIUtils.getTrackColor(this.item);
            UIUtils.setBackgroundDrawableTint(recommendedBadge, color);
            colorDivider.setBackgroundColor(color);
            try {
                // The start and end times on two lines, each formatted in the item's own time
                // zone.
                String timeStr = NewDateUtils.getInstance().formatEventListTime(this.item.getDateStart(), this.item.getTimezone())
                        + "\n" + NewDateUtils.getInstance().formatEventListTime(this.item.getDateEnd(), this.item.getTimezone());
                timeText.setText(timeStr);
                // The time is hidden when it matches the string built for the row above. INVISIBLE
                // rather than GONE keeps its space, so the rows stay aligned.
                timeText.setVisibility(isSameTimeStringAsPrevious(timeStr, previousItem) ? View.INVISIBLE : View.VISIBLE);

                // A non-positive end time skips the expiry check. The 1000L makes the conversion
                // to milliseconds long arithmetic, so an end of 2,000,000,000 seconds becomes
                // 2,000,000,000,000 ms without overflowing.
                if (this.item.getDateEnd() > 0) {
                    // end date is in seconds
                    boolean isExpired = (System.currentTimeMillis() > (this.item.getDateEnd()) * 1000L);
                    recommendedBadge.setVisibility(!isExpired && this.item.isRecommended() ? View.VISIBLE : View.GONE);
                } else {
                    recommendedBadge.setVisibility(this.item.isRecommended() ? View.VISIBLE : View.GONE);
                }
            } catch (Exception e) {
                timeText.setText("{Time\nerror}");
                recommendedBadge.setVisibility(this.item.isRecommended() ? View.VISIBLE : View.GONE);
            }

            // Joins speakers as "A (Co), B and C"; the first speaker gets no separator, the last
            // gets " and ", and the others get ", ". The separators and the company parts are
            // greyed by spans.
            SpannableStringBuilder builder = new SpannableStringBuilder("");
            int grey = itemView.getResources().getColor(R.color.greyish_purple);
            int len, len2;
            if (this.item.getSpeakers() != null) {
                for (int i = 0; i < this.item.getSpeakers().size(); i++) {
                    User speaker = this.item.getSpeakers().get(i);
                    if (i > 0) {
                        len = builder.length();
                        if (i == this.item.getSpeakers().size() - 1) builder.append(" and ");
                        else builder.append(", ");
                        len2 = builder.length();
                        // len and len2 enclose only the separator just added, so the speaker name
                        // after it keeps the default colour.
                        builder.setSpan(new ForegroundColorSpan(grey), len, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    }
                    if (speaker.getName() != null) {
                        builder.append(speaker.getName());
                        if (!TextUtils.isEmpty(speaker.getCompanyName())) {
                            len = builder.length();
                            builder.append(" (").append(speaker.getCompanyName()).append(")");
                            len2 = builder.length();
                            builder.setSpan(new ForegroundColorSpan(grey), len, len2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        }
                    }
                }
            }
            description.setText(builder);

            // The icon shows the cached attendance flag, which the fragment's add and remove
            // handlers update before the redraw.
            if (item.isAttending()) calendarIcon.setImageResource(R.drawable.add_active_meeting);
            else calendarIcon.setImageResource(R.drawable.add_active);
            calendarIcon.setColorFilter(color);

            // The track name and its divider are shown or hidden together, and both are tinted
            // with the track colour.
            if (TextUtils.isEmpty(this.item.getSessionTrackName())) {
                trackName.setVisibility(View.GONE);
                trackNameDivider.setVisibility(View.GONE);
            } else {
                trackName.setVisibility(View.VISIBLE);
                trackName.setText(this.item.getSessionTrackName());
                trackName.setTextColor(color);
                trackNameDivider.setVisibility(View.VISIBLE);
                UIUtils.setBackgroundDrawableTint(trackNameDivider, color);
            }

            // The location and its icon are shown or hidden together based on whether the location
            // text is empty.
            if (TextUtils.isEmpty(this.item.getSessionLocation())) {
                location.setVisibility(View.GONE);
                locationIcon.setVisibility(View.GONE);
            } else {
                location.setVisibility(View.VISIBLE);
                location.setText(this.item.getSessionLocation());
                locationIcon.setVisibility(View.VISIBLE);
            }

            NFontContainer.setFont(App.latoRegular, new TextView[]{location, description, timeText, trackName});
            NFontContainer.setFont(App.latoBold, new TextView[]{title, recommendedBadge});
        }

        /**
         * The first row passes a null previous item and always shows its time. Otherwise it
         * compares against the previous row's start and end, formatted with formatTime.
         */
        private boolean isSameTimeStringAsPrevious(String str, EventProgramItem item) {
            if (item == null) return false;
            return str.equals(NewDateUtils.getInstance().formatTime(item.getDateStart(), item.getTimezone()) + "\n" + NewDateUtils.getInstance().formatTime(item.getDateEnd(), item.getTimezone()));
        }

        @OnClick(R.id.calendar_icon_container)
        public void onCalendarClicked(View view) {
            // Chooses add or remove from the cached flag. The result arrives later through the
            // fragment's event handlers, which update the flag and redraw the row.
            if (item.isAttending()) removeFromSchedule();
            else addToSchedule();
        }

        private void addToSchedule() {
            // The spinner replaces the icon until a later redraw runs setData, which brings the
            // icon back.
            progress.setVisibility(View.VISIBLE);
            calendarIcon.setVisibility(View.GONE);
            EventProgramEndpoint.addToSchedule(item.getId(), true);
        }

        private void removeFromSchedule() {
            progress.setVisibility(View.VISIBLE);
            calendarIcon.setVisibility(View.GONE);
            EventProgramEndpoint.removeFromSchedule(item.getId());
        }

        @Override
        public void onClick(View v) {
            // Passes both the session id and the item as a Parcelable. Clearing
            // shouldShowCurrentDay keeps the selected date when the user returns.
            SessionDetailsFragment fragment = new SessionDetailsFragment();
            Bundle b = new Bundle();
            b.putString("ARGS_SESSION_ID", item.getId());
            b.putParcelable("ARGS_SESSION", item);
            MainFragmentActivity.getInstance().addFragment(fragment, b, MeetingFrament.class.getName(), "Right", "Right");
            shouldShowCurrentDay = false;
            hideKeyboard();
        }
    }

    private class EventProgramSessionsAdapter extends RecyclerView.Adapter<EventProgramSessionsViewHolder> {

        private List<EventProgramItem> eventProgramItems = new ArrayList<>();
        private int selectedIndex = 0;

        @Override
        public EventProgramSessionsViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_program, parent, false);
            return new EventProgramSessionsViewHolder(view);
        }

        @Override
        public void onBindViewHolder(EventProgramSessionsViewHolder holder, int position) {
            // Hands the holder the row above so it can hide a repeated time; the first row gets
            // null.
            holder.setData(eventProgramItems.get(position), position != 0 ? eventProgramItems.get(position - 1) : null);
        }

        @Override
        public int getItemCount() {
            return eventProgramItems.size();
        }

        public void setEventProgramItems(List<EventProgramItem> eventProgramItems) {
            // A null list from App.data is stored as an empty list, so getItemCount and
            // onBindViewHolder never see null.
            this.eventProgramItems = eventProgramItems == null ? Collections.<EventProgramItem>emptyList() : eventProgramItems;
        }
    }
}
