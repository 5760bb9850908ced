/*
 * Shows event program sessions found by a search as a RecyclerView list, one row per session. When
 * binding a row, the adapter gives the holder that session and the one before it, so the holder
 * can hide the date when both fall on the same calendar day. Each holder formats start and end
 * times in the session's own time zone and builds a speaker line with grey separators and company
 * names. It hides empty track and location fields, and a tap opens a session details fragment
 * through the main activity. setEventProgramItems only swaps the list, so the caller must notify
 * the adapter to redraw.
 */
package com.zenredor.lists;

import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.zenredor.App;
import com.zenredor.MainFragmentActivity;
import com.zenredor.R;
import com.zenredor.fragments.SessionDetailsFragment;
import com.zenredor.menu.meetings.MeetingFrament;
import com.zenredor.util.UIUtils;
import com.zenredor.util.retrofit.models.EventProgramItem;
import com.zenredor.util.retrofit.models.User;

import dk.taltaren.controllers.font.NFontContainer;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;

public class EventProgramSearchAdapter extends RecyclerView.Adapter<EventProgramSearchAdapter.EventProgramSearchViewHolder> {

  //region variables
  private List<EventProgramItem> eventProgramItems = new ArrayList<>();
  private int selectedIndex = 0;
  //endregion

  //region overrides
  @Override
  public EventProgramSearchViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
    // Inflated against the parent so the row gets its layout params, but not attached, because the
    // RecyclerView adds the row itself.
    View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_event_search, parent, false);
    EventProgramSearchViewHolder vh = new EventProgramSearchViewHolder(view);
    return vh;
  }

  @Override
  public void onBindViewHolder(EventProgramSearchViewHolder holder, int position) {
    // The first row has no predecessor, so null is passed and its date is always visible; for
    // position 3, item 2 is passed for the same-day check.
    holder.setData(eventProgramItems.get(position), position != 0 ? eventProgramItems.get(position - 1) : null);
  }

  @Override
  public int getItemCount() {
    return eventProgramItems.size();
  }
  //endregion


  //region custom methods

  public void setEventProgramItems(List<EventProgramItem> items) {
    // A null list becomes an empty list, so getItemCount returns 0 instead of throwing; a non-null
    // list is kept by reference.
    this.eventProgramItems = (items == null ? Collections.<EventProgramItem>emptyList() : items);
  }

  //endregion


  //region holder
  class EventProgramSearchViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

    /**
     * Set on every bind; onClick reads item, so a tap opens whatever session the row was last
     * bound to.
     */
    EventProgramItem item;
    EventProgramItem previousItem;

    //region binding
    @Bind(R.id.description)  TextView description;
    @Bind(R.id.location)  TextView location;
    @Bind(R.id.title)  TextView title;
    @Bind(R.id.track_name) TextView trackName;
    @Bind(R.id.track_name_divider) View trackNameDivider;
    @Bind(R.id.date_text) TextView dateText;
    @Bind(R.id.time_text) TextView timeText;
    @Bind(R.id.location_icon) View locationIcon;
    @Bind(R.id.color_divider) View colorDivider;
    //endregion


    //region variables
    private SimpleDateFormat dateFormat = new SimpleDateFormat("d\nMMM");
    /**
     * Formatters are per holder; the date pattern puts the day and month on separate lines.
     * timeFormat's zone is reset on each bind, so a zone set for one session does not carry over
     * to the next row bound here.
     */
    private SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm");
    //endregion


    //region constructor
    public EventProgramSearchViewHolder(View itemView) {
      super(itemView);
      // Binding has to come before setFont, which reads the title and dateText fields.
      ButterKnife.bind(this, itemView);
      itemView.setOnClickListener(this);
      NFontContainer.setFont(App.latoBold, new TextView[]{title, dateText});
    }
    //endregion

    //region custom methods
    private void setData(EventProgramItem item, EventProgramItem previousItem)
    {
      this.item = item;
      this.previousItem = previousItem;
      title.setText(item.getName());
      location.setText(item.getSessionLocation());
      int trackColor = UIUtils.getTrackColor(this.item);
      colorDivider.setBackgroundColor(trackColor);

      try{
        // Start and end are in seconds, and the 1000L literal makes the product a long, e.g.
        // 1,700,000,000 s becomes 1,700,000,000,000 ms, far beyond the int range.
        Date startDateTime = new Date(this.item.getDateStart()*1000L);
        Date endDateTime = new Date(this.item.getDateEnd()*1000L);
        // A null or empty zone id falls back to the device zone, so the times are always formatted
        // in some explicit zone.
        if(!TextUtils.isEmpty(this.item.getTimezone()))
          timeFormat.setTimeZone(TimeZone.getTimeZone(this.item.getTimezone()));
        else
          timeFormat.setTimeZone(TimeZone.getDefault());
        String timeText = timeFormat.format(startDateTime) + " - " + timeFormat.format(endDateTime);
        this.timeText.setText(timeText);

        // INVISIBLE rather than GONE keeps the date column's width, so rows on the same day stay
        // aligned with the first row of that day.
        dateText.setVisibility(isSameDayAsPrevious(startDateTime, previousItem) ? View.INVISIBLE : View.VISIBLE);
        String dateText = dateFormat.format(startDateTime);
        this.dateText.setText(dateText);
        long now = System.currentTimeMillis();
        int eventStatus = now < endDateTime.getTime() ? -1 : now == endDateTime.getTime() ? 0 : 1;
      } catch (Exception e)
      {
        // Any exception in the block above leaves this placeholder in the time field, and binding
        // then carries on with speakers, track and location.
        timeText.setText("{Time\nerror}");
      }
      //region speaker color
      SpannableStringBuilder str = new SpannableStringBuilder("");
      // Separators and company names use this grey, while speaker names keep the view's own text
      // colour.
      int color =  itemView.getResources().getColor(R.color.greyish_purple);
      if(this.item.getSpeakers() != null)
        for(int i = 0; i < this.item.getSpeakers().size(); i++)
        {
          User speaker = this.item.getSpeakers().get(i);
          // Every speaker but the first gets a separator: " and " before the last and ", "
          // otherwise, so speakers A, B and C read "A, B and C".
          if(i > 0)
          {
            int start = str.length();
            if(i == this.item.getSpeakers().size() - 1)
              str.append(" and ");
            else
              str.append(", ");
            int end = str.length();
            ForegroundColorSpan fcs = new ForegroundColorSpan(color);
            // EXCLUSIVE_EXCLUSIVE keeps the span from growing over text appended at its edges, so
            // the next name stays uncoloured.
            str.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

          }
          // The company is added in parentheses only after a non-null name, e.g. "Ann (Co)", and
          // is coloured like the separators.
          if(speaker.getName() != null)
          {
            str.append(speaker.getName());
            if(!TextUtils.isEmpty(speaker.getCompanyName())) {
              int start = str.length();
              str.append(" (").append(speaker.getCompanyName()).append(")");
              int end = str.length();
              ForegroundColorSpan fcs = new ForegroundColorSpan(color);
              str.setSpan(fcs, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
          }
        }
      //endregion
      description.setText(str);

      // The track label and its divider are shown or hidden together, both in the same track
      // colour as the colour bar.
      if(TextUtils.isEmpty(this.item.getSessionTrackName())){
        trackName.setVisibility(View.GONE);
        trackNameDivider.setVisibility(View.GONE);
      }
      else{
        trackName.setVisibility(View.VISIBLE);
        trackName.setText(this.item.getSessionTrackName());
        trackName.setTextColor(trackColor);

        trackNameDivider.setVisibility(View.VISIBLE);
        UIUtils.setBackgroundDrawableTint(trackNameDivider, trackColor);
      }

      // With no location, both the text and its icon collapse, so the row has no empty gap.
      if(TextUtils.isEmpty(this.item.getSessionLocation())) {
        location.setVisibility(View.GONE);
        locationIcon.setVisibility(View.GONE);
      }
      else {
        location.setVisibility(View.VISIBLE);
        location.setText(this.item.getSessionLocation());
        locationIcon.setVisibility(View.VISIBLE);
      }

      // Fonts are applied on every bind, after all the text has been set.
      NFontContainer.setFont(App.latoRegular, new TextView[]{location, description, timeText, trackName});
    }
    /**
     * Compares this session's start with the previous session's end, using day of year and year in
     * the device zone; the year check keeps day 32 of two different years apart.
     */
    private boolean isSameDayAsPrevious(Date thisDate, EventProgramItem previousItem) {
      if(previousItem == null) return false;
      Date previousDate = new Date(previousItem.getDateEnd()*1000L);
      Calendar calThis = Calendar.getInstance();
      Calendar calPrevious = Calendar.getInstance();
      calThis.setTime(thisDate);
      calPrevious.setTime(previousDate);
      return calThis.get(Calendar.DAY_OF_YEAR) == calPrevious.get(Calendar.DAY_OF_YEAR) &&
              calThis.get(Calendar.YEAR) == calPrevious.get(Calendar.YEAR);
    }
    //endregion


    //region interface methods

    @Override
    public void onClick(View v) {
      // The keyboard is hidden before navigating away. The details fragment gets both the session
      // id and the parcelled session, and is added with the meeting fragment's class name and
      // "Right" passed twice.
      MainFragmentActivity.getInstance().hideKeyboard();
      SessionDetailsFragment f = new SessionDetailsFragment();
      Bundle b = new Bundle();
      b.putString("ARGS_SESSION_ID", this.item.getId());
      b.putParcelable("ARGS_SESSION", this.item);
      MainFragmentActivity.getInstance().addFragment(f, b, MeetingFrament.class.getName(), "Right", "Right");
    }
    //endregion

  }

  //endregion

}
