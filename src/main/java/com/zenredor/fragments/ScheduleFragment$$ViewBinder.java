/*
 * Wires ScheduleFragment's view fields and its two tab click handlers to views found in a layout,
 * and clears those fields again. bind first runs the parent binder's bind, then looks up each id
 * in source through the finder, casts the view where the field's type needs it, and stores it on
 * the target. unbind runs the parent's unbind and then nulls the same nine fields. Fields are
 * usable only between bind and unbind.
 */
package com.zenredor.fragments;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

/**
 * T is bounded by ScheduleFragment so the binder can write the fragment's package-private fields
 * and call its click methods directly.
 */
public class ScheduleFragment$$ViewBinder<T extends ScheduleFragment> extends BaseFragmentNew$$ViewBinder<T> {

  @Override 
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails when the id is not in source; the quoted text names the field, and
    // the method where there is one, in that failure message.
    view = finder.findRequiredView(source, R.id.view_switcher, "field 'viewSwitcher'");
    target.viewSwitcher = finder.castView(view, R.id.view_switcher, "field 'viewSwitcher'");
    view = finder.findRequiredView(source, R.id.my_schedule_button, "field 'myScheduleButton' and method 'myScheduleClick'");
    target.myScheduleButton = finder.castView(view, R.id.my_schedule_button, "field 'myScheduleButton'");
    // ButterKnife's debouncing listener ignores a repeat click that arrives before the first has
    // been handled, so a fast double tap switches the tab only once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.myScheduleClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.event_program_button, "field 'eventProgramButton' and method 'eventProgramClick'");
    target.eventProgramButton = finder.castView(view, R.id.event_program_button, "field 'eventProgramButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.eventProgramClick(clickedView);
      }
    });
    // Fields typed as plain View need no cast, so the found view is stored as is.
    view = finder.findRequiredView(source, R.id.shedule_tabs_сontainer, "field 'sheduleTabsContainer'");
    target.sheduleTabsContainer = view;
    view = finder.findRequiredView(source, R.id.timezone_container, "field 'timezoneContainer'");
    target.timezoneContainer = view;
    view = finder.findRequiredView(source, R.id.timezone_value, "field 'timezoneValue'");
    target.timezoneValue = finder.castView(view, R.id.timezone_value, "field 'timezoneValue'");
    view = finder.findRequiredView(source, R.id.timezone_label, "field 'timezoneLabel'");
    target.timezoneLabel = finder.castView(view, R.id.timezone_label, "field 'timezoneLabel'");
    view = finder.findRequiredView(source, R.id.search_and_filter_view_switcher, "field 'searchAndFilterViewSwitcher'");
    target.searchAndFilterViewSwitcher = finder.castView(view, R.id.search_and_filter_view_switcher, "field 'searchAndFilterViewSwitcher'");
    view = finder.findRequiredView(source, R.id.schedule_search_overlay, "field 'scheduleSearchOverlay'");
    target.scheduleSearchOverlay = view;
  }

  @Override public void unbind(T target) {
    super.unbind(target);
    // Only the fields are cleared; the click listeners stay on the views themselves.
    target.viewSwitcher = null;
    target.myScheduleButton = null;
    target.eventProgramButton = null;
    target.sheduleTabsContainer = null;
    target.timezoneContainer = null;
    target.timezoneValue = null;
    target.timezoneLabel = null;
    target.searchAndFilterViewSwitcher = null;
    target.scheduleSearchOverlay = null;
  }
}
