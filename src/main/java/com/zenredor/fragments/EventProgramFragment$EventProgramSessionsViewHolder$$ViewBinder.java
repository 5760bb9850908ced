/*
 * Looks up every view of one session row and assigns it to the matching holder field, casting
 * where the field is a specific widget type. It also sends clicks on the calendar icon's container
 * to the holder's onCalendarClicked. Unbind clears the same field references again.
 */
package com.zenredor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

public class EventProgramFragment$EventProgramSessionsViewHolder$$ViewBinder<T extends EventProgramFragment.EventProgramSessionsViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.color_divider, "field 'colorDivider'");
    // The colorDivider field is declared as a plain View, so the found view is assigned without a
    // cast; the same applies to locationIcon and trackNameDivider below.
    target.colorDivider = view;
    view = finder.findRequiredView(source, R.id.time_text, "field 'timeText'");
    target.timeText = finder.castView(view, R.id.time_text, "field 'timeText'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.calendar_icon, "field 'calendarIcon'");
    target.calendarIcon = finder.castView(view, R.id.calendar_icon, "field 'calendarIcon'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    view = finder.findRequiredView(source, R.id.location_icon, "field 'locationIcon'");
    target.locationIcon = view;
    view = finder.findRequiredView(source, R.id.track_name_divider, "field 'trackNameDivider'");
    target.trackNameDivider = view;
    view = finder.findRequiredView(source, R.id.track_name, "field 'trackName'");
    target.trackName = finder.castView(view, R.id.track_name, "field 'trackName'");
    view = finder.findRequiredView(source, R.id.recommended_badge, "field 'recommendedBadge'");
    target.recommendedBadge = finder.castView(view, R.id.recommended_badge, "field 'recommendedBadge'");
    // The listener goes on the container around the icon rather than on the icon itself.
    // DebouncingOnClickListener ignores further clicks until the next main-thread frame, so a fast
    // double tap reaches onCalendarClicked only once.
    view = finder.findRequiredView(source, R.id.calendar_icon_container, "method 'onCalendarClicked'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.onCalendarClicked(clickedView);
      }
    });
  }

  /**
   * Only the eleven field references are nulled here; the click listener set in bind remains on
   * its view.
   */
  @Override public void unbind(T target) {
    target.title = null;
    target.description = null;
    target.colorDivider = null;
    target.timeText = null;
    target.location = null;
    target.calendarIcon = null;
    target.progress = null;
    target.locationIcon = null;
    target.trackNameDivider = null;
    target.trackName = null;
    target.recommendedBadge = null;
  }
}
