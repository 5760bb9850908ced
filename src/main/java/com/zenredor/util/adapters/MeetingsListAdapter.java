/*
 * Turns the schedule items in mMeetingsList into RecyclerView rows and groups them under sticky
 * headers by whether they are happening now or upcoming. onBindViewHolder reads an item through
 * getItem and sets the row from it: the title, pending status with accept, reschedule and cancel
 * buttons, a colour strip, the time range, a date header shown once per day, and rating or
 * recommendation bars. Row taps go to ItemClickListener with the position, and pending actions go
 * to MeetingActionsListener. Rating and recommendation taps are handled in the holder, which calls
 * the endpoints; for recommendations it also changes the item or the list and rebinds every row.
 * Changes made through addItems or setItems need a notify call from the caller.
 */
package com.zenredor.util.adapters;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.zenredor.App;
import com.zenredor.R;
import com.zenredor.networking.EventProgramEndpoint;
import com.zenredor.networking.RatingsEndpoint;
import com.zenredor.ui.CustomTypefaceSpan;
import com.zenredor.util.NewDateUtils;
import com.zenredor.util.Properties;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.Meeting;
import com.zenredor.util.retrofit.models.ScheduleAttendee;
import com.zenredor.util.retrofit.models.ScheduleItem;
import com.timehop.stickyheadersrecyclerview.StickyRecyclerHeadersAdapter;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.controllers.font.NFontContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.TimeZone;

/**
 * Serves rows and, through StickyRecyclerHeadersAdapter, one header per time group. Both sides
 * read items through getItem.
 */
public class MeetingsListAdapter extends RecyclerView.Adapter<MeetingsListAdapter.MeetingListViewHolder> implements StickyRecyclerHeadersAdapter<MeetingsListAdapter.ViewHeaderHolder> {

    /**
     * Used only for section headers; rows inflate from the parent's context instead.
     */
    private final LayoutInflater mInflater;
    /**
     * Header ids returned by getHeaderId; items that have ended get -1 instead.
     */
    private static final int HEADER_ID_HAPPENING_NOW = 1;
    private static final int HEADER_ID_UPCOMING = 2;

    public Context mContext;

    /**
     * Holders remove entries from this list directly on skip, so every bound row shares it.
     * setItems swaps in a new list rather than changing this one.
     */
    public ArrayList<ScheduleItem> mMeetingsList = new ArrayList<>();
    public ItemClickListener mItemClickListener;
    /**
     * Must be set before a pending row's accept, reschedule or cancel button is tapped, because it
     * is called without a null check.
     */
    public MeetingActionsListener mMeetingActionsListener;

    public interface ItemClickListener {
        void onItemPressed(int position);
    }

    public MeetingsListAdapter(Context context, ItemClickListener itemClickListener) {
        mContext = context;
        mItemClickListener = itemClickListener;
        mInflater = LayoutInflater.from(context);
    }

    /**
     * Appends without notifying the RecyclerView; the caller has to call a notify method
     * afterwards.
     */
    public void addItems(Collection<ScheduleItem> items) {
        mMeetingsList.addAll(items);
    }

    /**
     * A null collection leaves the current list in place. Otherwise the items are copied into a
     * new list, again without notifying.
     */
    public void setItems(Collection<ScheduleItem> items) {
        if(items != null) {
            mMeetingsList = new ArrayList<>(items);
        }
    }

    public void setMeetingActionsListener(MeetingActionsListener meetingActionsListener) {
        mMeetingActionsListener = meetingActionsListener;
    }

    //region RECYCLERVIEW ADAPTER
    @Override
    public int getItemCount() {
        return mMeetingsList.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Clamps a position past the end to the last item; for example, position 5 of 3 items returns
     * item 2. On an empty list it still asks for index 0, which throws IndexOutOfBoundsException.
     */
    public ScheduleItem getItem(int position) {
        if(position >= mMeetingsList.size()) {
            position = Math.max(0, mMeetingsList.size()-1);
        }
        return mMeetingsList.get(position);
    }

    @NonNull
    @Override
    public MeetingListViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int i) {

        // Inflating against viewGroup with attachToRoot false applies the parent's layout params
        // and leaves attaching the row to the RecyclerView.
        View layoutView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_list_meetings, viewGroup, false);
        return new MeetingListViewHolder(layoutView);
    }


    @Override
    public void onBindViewHolder(@NonNull final MeetingListViewHolder viewHolder, final int position) {
        final ScheduleItem meeting = getItem(position);

        // setData stores the item on the holder first, because the rating and recommendation
        // handlers read it later.
        viewHolder.setData(meeting);


        App.getInstance().getLoggedInUser();

        // Workshops show the title plus a company, sessions and team meetings show only their
        // title, and any other item gets a line built from the other attendees' names.
        if (meeting.isWorkshop()) {
            viewHolder.setWorkshopTitle(meeting);
        }
        else if (meeting.isSession() || meeting.isTeamMeeting()) {
            viewHolder.header.setText(meeting.getTitle());
        } else {
            viewHolder.setTitle(meeting);
        }


        // The requester sees the awaiting-response label on a grey-purple badge. The other side
        // sees the pending label on a primary badge tinted with the global colour.
        viewHolder.pendingBadge.setText(!meeting.isRequestor() ? App.data.getTranslation().meetingsPending : App.data.getTranslation().awaitingResponseText);

        if (meeting.isRequestor()) {
            viewHolder.pendingBadge.setBackgroundResource(R.drawable.shape_grayish_purple_cornered);
        } else {
            viewHolder.pendingBadge.setBackgroundResource(R.drawable.shape_primary_cornered);
            UIUtils.setDrawableGlobalTint(viewHolder.pendingBadge);
        }

        UIUtils.setDrawableGlobalTint(viewHolder.virtualMeetingBadge);

        viewHolder.acceptButton.setText(App.data.getTranslation().meetingsAcceptButton);
        viewHolder.cancelButton.setText(App.data.getTranslation().utilCancel);
        viewHolder.rescheduleButton.setText(App.data.getTranslation().meetingsRescheduleButton);
        viewHolder.virtualMeetingBadge.setText(App.data.getTranslation().scheduleVirtualMeetingLabel);

        // The badge and buttons show only for pending status, compared case-insensitively. Accept
        // is hidden when the meeting needs rescheduling, leaving reschedule and cancel.
        viewHolder.pendingBadge.setVisibility(Meeting.MEETING_PENDING.equalsIgnoreCase(meeting.getStatus()) ? View.VISIBLE : View.GONE);
        viewHolder.buttonsContainer.setVisibility(Meeting.MEETING_PENDING.equalsIgnoreCase(meeting.getStatus()) ? View.VISIBLE : View.GONE);
        viewHolder.acceptButton.setVisibility(meeting.isNeedsReschedule()? View.GONE : View.VISIBLE);

        // The recommendation views start hidden and are shown only by the dated block further
        // down.
        viewHolder.recommendedBadge.setVisibility(View.GONE);
        viewHolder.recommendedBadge.setText(App.data.getTranslation().homeRecommendations);
        viewHolder.recommendedAddToscheduleButton.setText(App.data.getTranslation().sessionScreenAddToSchedule);
        viewHolder.recommendedSkipButton.setText(App.data.getTranslation().skip);

        // A requester of a pending meeting gets the badge but no buttons. Listeners are attached
        // only here; rows in another state keep whatever listeners a recycled holder had, but
        // their button container was hidden above.
        if(Meeting.MEETING_PENDING.equalsIgnoreCase(meeting.getStatus())) {
            if (meeting.isRequestor()) {
                viewHolder.buttonsContainer.setVisibility(View.GONE);
            }

            viewHolder.acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each listener passes the item captured at this bind to the actions listener.
                    mMeetingActionsListener.onAcceptedClick(meeting);
                }
            });

            viewHolder.rescheduleButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMeetingActionsListener.onRescheduleClick(meeting);
                }
            });

            viewHolder.cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    mMeetingActionsListener.onCancelClick(meeting);
                }
            });
        }

        viewHolder.location.setText(meeting.getLocation());
        UIUtils.setCompoundDrawablesGlobalTint(viewHolder.liveBadge);
        viewHolder.liveBadge.setTextColor(Properties.getInstance().getGlobalColor());

        // A meeting colour applies to the side strip, the add-to-schedule text and the recommended
        // badge only while the meeting has not ended; once it ends they turn grey. An empty
        // colour, or one Color.parseColor rejects with IllegalArgumentException (caught here),
        // falls back to the global colour.
        if (!TextUtils.isEmpty(meeting.getColor())) {
            int color = Color.GRAY;
            try {
                color = System.currentTimeMillis() < (meeting.getDateEnd() * 1000L) ? Color.parseColor(meeting.getColor()) : Color.GRAY;
                viewHolder.colorDivider.setBackgroundColor(color);

                viewHolder.recommendedAddToscheduleButton.setTextColor(color);
                UIUtils.setBackgroundDrawableTint(viewHolder.recommendedBadge, color);

            } catch (Exception e) {
                viewHolder.colorDivider.setBackgroundColor(Properties.getInstance().getGlobalColor());

                viewHolder.recommendedAddToscheduleButton.setTextColor(Properties.getInstance().getGlobalColor());
                UIUtils.setBackgroundDrawableGlobalTint(viewHolder.recommendedBadge);
            }
        } else {
            viewHolder.colorDivider.setBackgroundColor(Properties.getInstance().getGlobalColor());

            viewHolder.recommendedAddToscheduleButton.setTextColor(Properties.getInstance().getGlobalColor());
            UIUtils.setBackgroundDrawableGlobalTint(viewHolder.recommendedBadge);
        }

        // Items that are not meetings never show the action buttons or the pending badge, which
        // overrides the status checks above.
        if (!meeting.isMeeting()) {
            viewHolder.buttonsContainer.setVisibility(View.GONE);
            viewHolder.pendingBadge.setVisibility(View.GONE);
        }

        // Dates are epoch seconds and are multiplied by 1000 wherever they are compared with
        // System.currentTimeMillis. The whole block is skipped unless both dates are positive.
        if (meeting.getDateStart() > 0 & meeting.getDateEnd() > 0) {

            // Times show in the meeting's own timezone unless the app is set to local time. In
            // that case the device's default zone is used for both the time range and the date
            // header.
            String timezone = meeting.getTimezone();
            if (App.shouldShowMeetingTimeInLocalTimezone()) {
                timezone = TimeZone.getDefault().getID();
            }

            String startDate = NewDateUtils.getInstance().formatTime(meeting.getDateStart(), timezone);
            String endDate = NewDateUtils.getInstance().formatTime(meeting.getDateEnd(), timezone);
            String dateHeader = NewDateUtils.getInstance().formatMeetingListDate(meeting.getDateStart(), timezone);

            viewHolder.time.setText(String.format("%s - %s", startDate, endDate));
            viewHolder.dateHeader.setText(dateHeader);

            // The date header appears only on the first row of each day. INVISIBLE rather than
            // GONE keeps its space, so the row's height does not depend on it.
            viewHolder.dateHeaderContainer.setVisibility(isSameDayAsPrevious(position) ? View.INVISIBLE : View.VISIBLE);

            Date date = new Date(meeting.getDateEnd() * 1000L);

            // A feedback value of -1 for the current user is taken to mean no feedback was sent.
            boolean userSentFeedback = meeting.getFeedback(App.getCurrentUserIdString()) != -1;
            boolean isTeamMeeting = ScheduleItem.TYPE_TEAM_MEETING.equalsIgnoreCase(meeting.getType());
            boolean isPastMeeting = System.currentTimeMillis() > date.getTime();

            // Rating buttons appear only after the end time, when no feedback was sent and the
            // type is not team meeting. For example, a meeting that ended an hour ago and was
            // never rated shows them.
            viewHolder.ratingButtonsContainer.setVisibility((isPastMeeting && !userSentFeedback && !isTeamMeeting) ? View.VISIBLE : View.GONE);
            // The recommendation badge and buttons show only for a recommended item that has not
            // ended and that the user is not attending.
            boolean hideRecommended =  isPastMeeting || meeting.isAttending() || !meeting.isRecommended();
            viewHolder.recommendedBadge.setVisibility(hideRecommended ? View.GONE : View.VISIBLE);
            viewHolder.recommendedButtonsContainer.setVisibility(hideRecommended ? View.GONE : View.VISIBLE);
        }

        // The title, buttons and badges use the bold face; the time, location and date header use
        // the regular one.
        NFontContainer.setFont(App.latoBold, new TextView[]{viewHolder.header, viewHolder.acceptButton, viewHolder.rescheduleButton, viewHolder.cancelButton, viewHolder.recommendedBadge, viewHolder.recommendedAddToscheduleButton, viewHolder.recommendedSkipButton, viewHolder.liveBadge, viewHolder.virtualMeetingBadge});
        NFontContainer.setFont(App.latoRegular, new TextView[]{viewHolder.time, viewHolder.location, viewHolder.dateHeader});

        // The position is captured at bind time, so the reported index stays right only while
        // every change to mMeetingsList is followed by a rebind.
        viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                mItemClickListener.onItemPressed(position);
            }
        });
    }

    /**
     * Non-static so its handlers can remove items from mMeetingsList and call notifyDataSetChanged
     * on the enclosing adapter.
     */
    class MeetingListViewHolder extends RecyclerView.ViewHolder {

        @Bind(R.id.meeting_header_tv)
        TextView header;

        @Bind(R.id.meeting_time_tv)
        TextView time;

        @Bind(R.id.meeting_location_tv)
        TextView location;

        @Bind(R.id.meeting_date_header_text_tv)
        TextView dateHeader;

        @Bind(R.id.pending_badge)
        TextView pendingBadge;

        @Bind(R.id.meeting_date_header_ll)
        LinearLayout dateHeaderContainer;

        @Bind(R.id.meeting_information_ll)
        LinearLayout meetingInformationContainer;

        @Bind(R.id.buttons_container)
        ViewGroup buttonsContainer;

        @Bind(R.id.meeting_accept_button)
        Button acceptButton;

        @Bind(R.id.meeting_reschedule_button)
        Button rescheduleButton;

        @Bind(R.id.meeting_cancel_button)
        Button cancelButton;

        @Bind(R.id.divider)
        View divider;

        @Bind(R.id.color_divider)
        View colorDivider;

        @Bind(R.id.rating_buttons_container)
        View ratingButtonsContainer;

        @Bind(R.id.sent_status_icon)
        ImageView sentStatusIcon;

        @Bind(R.id.arrow)
        View arrow;

        @Bind(R.id.recommended_badge)
        TextView recommendedBadge;

        @Bind(R.id.recommended_add_to_schedule_button)
        TextView recommendedAddToscheduleButton;

        @Bind(R.id.recommended_skip_button)
        TextView recommendedSkipButton;

        @Bind(R.id.recommended_buttons_container)
        View recommendedButtonsContainer;

        @Bind(R.id.live_badge_text)
        TextView liveBadge;

        @Bind(R.id.virtual_meeting_badge)
        TextView virtualMeetingBadge;

        /**
         * The item from the latest setData call; the rating and recommendation handlers act on it.
         */
        private ScheduleItem meeting;

        public MeetingListViewHolder(@NonNull View itemView) {
            super(itemView);
            // Fills the @Bind fields and attaches the @OnClick handlers; the view fields are null
            // until this returns.
            ButterKnife.bind(this, itemView);
        }

        /**
         * The status icon shows only for meetings, as either seen or sent. The arrow becomes
         * INVISIBLE for team meetings, keeping its space.
         */
        private void setData(ScheduleItem meeting) {
            this.meeting = meeting;

            if (!meeting.isMeeting()) {
                sentStatusIcon.setVisibility(View.GONE);
            } else {
                sentStatusIcon.setVisibility(View.VISIBLE);
                if (meeting.isSeen()) {
                    sentStatusIcon.setImageResource(R.drawable.meeting_status_seen);
                } else {
                    sentStatusIcon.setImageResource((R.drawable.meeting_status_sent));
                }
            }

            arrow.setVisibility(meeting.isTeamMeeting() ? View.INVISIBLE : View.VISIBLE);
            virtualMeetingBadge.setVisibility(shouldShowVirtualMeeting() ? View.VISIBLE : View.GONE);
        }

        /**
         * Requires a non-null container that allows virtual meetings, a regular meeting that has
         * not ended, scheduled status and fewer than three attendees. For example, a scheduled
         * meeting tomorrow with two attendees passes; with three it does not.
         */
        private boolean shouldShowVirtualMeeting() {
            if (App.data.getContainer() == null || !App.data.getContainer().isAllowedVirtualMeeting()) {
                return false;
            }

            if (!meeting.isRegularMeeting() || System.currentTimeMillis() > (meeting.getDateEnd()*1000L)) {
                return false;
            }

            return Meeting.MEETING_SCHEDULED.equalsIgnoreCase(meeting.getStatus()) && meeting.getAttendees().size() < 3;
        }

        /**
         * Starts from the title prefix and appends each attendee other than the current user,
         * joined by " & ", with the company in brackets after the name. j counts the names written
         * so far; at the third other attendee the more label replaces any further names and the
         * loop stops. So others A, B, C and D give the prefix, then A & B & and the more label.
         * Names are coloured charcoal grey and companies theme grey.
         */
        private void setTitle(ScheduleItem meeting) {
            SpannableStringBuilder sb = new SpannableStringBuilder(App.data.getTranslation().multiuserMeetingMeetingTitlePrefix);

            int j = 0;
            for (ScheduleAttendee attendee : meeting.getAttendees()) {
                if (attendee.getId().equalsIgnoreCase(App.getCurrentUserIdString())) {
                    continue;
                }

                int start = sb.length();

                if (j > 0) {
                    sb.append(" & ");
                }

                if (j >= 2) {
                    sb.append(App.data.getTranslation().multiuserMeetingMoreLabel);
                    int moreOthersLength = App.data.getTranslation().multiuserMeetingMoreLabel.length();
                    int otherStart = start;
                    int otherEnd = otherStart + moreOthersLength;

                    // The more label takes the same charcoal grey as the names.
                    sb.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.charcoal_grey)), otherStart, otherEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                    break;
                }

                sb.append(attendee.getName());
                int nameLength = attendee.getName().length();

                int companyLength = 0;
                int nameStart = start;
                int nameEnd = nameStart + nameLength;

                sb.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.charcoal_grey)), nameStart, nameEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

                int companyStart = sb.length();
                // The company part is added only when it is non-empty, so an attendee without one
                // adds just the name.
                if (!TextUtils.isEmpty(attendee.getCompanyName())) {
                    sb.append(" (" + attendee.getCompanyName() + ") ");
                    companyLength = attendee.getCompanyName().length() + 3;

                    int companyEnd = companyStart + companyLength;

                    sb.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.theme_gray_text)), companyStart, companyEnd, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
                }
                j++;
            }

            header.setText(sb);
        }

        /**
         * The company shown is that of the last attendee who is not the current user, since each
         * pass overwrites it. If that company is empty or null, the plain title is shown without
         * spans.
         */
        private void setWorkshopTitle(ScheduleItem meeting) {
            SpannableStringBuilder sb = new SpannableStringBuilder(meeting.getTitle());
            String companyName = "";
            for (ScheduleAttendee attendee : meeting.getAttendees()) {
                if (attendee.getId().equalsIgnoreCase(App.getCurrentUserIdString())) {
                    continue;
                }
                companyName = attendee.getCompanyName();
            }

            if(TextUtils.isEmpty(companyName)) {
                header.setText(meeting.getTitle());
                return;
            }

            // For title Intro and company Acme, start is 5 and " (Acme)" adds 7 characters. The
            // bold span then covers 0 to 5, and the regular face and grey colour cover 5 to 12.
            int start = sb.length(); // end of the title part
            sb.append(" (" + companyName + ")");
            int companyNameLength = companyName.length() + 3;

            sb.setSpan(new CustomTypefaceSpan("", App.latoBold), 0, start, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
            sb.setSpan(new CustomTypefaceSpan("", App.latoRegular), start, start + companyNameLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            sb.setSpan(new ForegroundColorSpan(header.getContext().getResources().getColor(R.color.theme_gray_text)), start, start + companyNameLength, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);

            header.setText(sb);
        }

        @OnClick(R.id.rating_button_good)
        public void onRatingLikeClick() {
            // Sends the rating for the bound item, passing whether it is a meeting, then hides the
            // rating bar on this row.
            RatingsEndpoint.sendRatingLiked(meeting.getId(), meeting.isMeeting());
            hideRatingBar();
        }

        @OnClick(R.id.rating_button_no_meeting)
        public void onRatingNoMeetingClick() {
            RatingsEndpoint.sendRatingMeetingDidntHappen(meeting.getId(), meeting.isMeeting());
            hideRatingBar();
        }

        @OnClick(R.id.rating_button_bad)
        public void onRatingDislikeClick() {
            RatingsEndpoint.sendRatingDisliked(meeting.getId(), meeting.isMeeting());
            hideRatingBar();
        }


        @OnClick(R.id.recommended_add_to_schedule_button)
        public void onAddToScheduleClick() {
            // Hides the bar at once, then sets the item's recommended value to 0 before
            // notifyDataSetChanged rebinds every row.
            EventProgramEndpoint.addToSchedule(meeting.getId(), false);
            hideRecommendedBar();
            meeting.setRecommended(0);
            notifyDataSetChanged();
        }

        @OnClick(R.id.recommended_skip_button)
        public void onSkipClick() {
            // Removes the bound item from the shared list by equals and rebinds every row, which
            // also refreshes the positions captured by the row click listeners.
            EventProgramEndpoint.skipRecommendedSession(meeting.getId());
            hideRecommendedBar();
            mMeetingsList.remove(meeting);
            notifyDataSetChanged();
        }

        private void hideRatingBar() {
            ratingButtonsContainer.setVisibility(View.GONE);
        }

        private void hideRecommendedBar() {
            recommendedButtonsContainer.setVisibility(View.GONE);
            recommendedBadge.setVisibility(View.GONE);
        }
    }
    //endregion



    //region HEADER ADAPTER
    @Override
    public long getHeaderId(int position) {
        ScheduleItem meeting = getItem(position);

        if (System.currentTimeMillis() > (meeting.getDateEnd() * 1000L)) {
            return -1;
        } else if (System.currentTimeMillis() < (meeting.getDateStart() * 1000L)) {
            return HEADER_ID_UPCOMING;
        } else if (System.currentTimeMillis() < (meeting.getDateEnd() * 1000L)) {
            return HEADER_ID_HAPPENING_NOW;
        }

        // Reached only when the clock equals the end time exactly.
        return -1;
    }

    /**
     * Static because it needs nothing from the adapter; the bold face is applied once, at
     * creation.
     */
    public static class ViewHeaderHolder extends RecyclerView.ViewHolder {
        @Bind(R.id.item_header_text_tv) TextView header;

        public ViewHeaderHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
            NFontContainer.setFont(App.latoBold, new TextView[]{header});
        }
    }

    @Override
    public ViewHeaderHolder onCreateHeaderViewHolder(ViewGroup parent) {
        // Inflated without a parent, so the XML root's layout params are not applied; the width is
        // set on each bind instead.
        View view = mInflater.inflate(R.layout.item_header_text, null);
        view.setTag("header");
        return new ViewHeaderHolder(view);
    }

    @Override
    public void onBindHeaderViewHolder(ViewHeaderHolder viewholder, int position) {
        // getHeaderId is called again here, so the label follows the clock at bind time. For -1
        // the text is left as it was.
        if(getHeaderId(position) == HEADER_ID_HAPPENING_NOW) {
            viewholder.header.setText(App.data.getTranslation().scheduleHeaderHappeningNow);
        }
        else if(getHeaderId(position) == HEADER_ID_UPCOMING) {
            viewholder.header.setText(App.data.getTranslation().scheduleHeaderUpcoming);
        }

        viewholder.header.setWidth(NScreenParameters.screenWidth);
    }

    /**
     * Compares the start day of this row with the row above, both formatted in the current item's
     * timezone, so items from different zones are judged by one zone. Position 0 always returns
     * false, so the first row shows its date header.
     */
    private boolean isSameDayAsPrevious(int position) {
        if (position == 0) {
            return false;
        }

        ScheduleItem currentItem = getItem(position);

        String timezone = currentItem.getTimezone();
        if (App.shouldShowMeetingTimeInLocalTimezone()) {
                timezone = TimeZone.getDefault().getID();
        }

        ScheduleItem nextItem = getItem(position - 1);

        String dateString = NewDateUtils.getInstance().formatMeetingListDate(currentItem.getDateStart(), timezone);
        String dateStringNext = NewDateUtils.getInstance().formatMeetingListDate(nextItem.getDateStart(), timezone);

        return dateString.equals(dateStringNext);
    }
    //endregion

    public interface MeetingActionsListener {
        void onAcceptedClick(ScheduleItem meeting);

        void onRescheduleClick(ScheduleItem meeting);

        void onCancelClick(ScheduleItem meeting);
    }

}
