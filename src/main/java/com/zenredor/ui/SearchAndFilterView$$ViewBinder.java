/*
 * Binds each required child view of a SearchAndFilterView by resource id into the matching field
 * of the target, and attaches click listeners that forward to the target's handler methods. bind
 * must run once the view hierarchy holding these ids exists, because every lookup searches the
 * given source. unbind later clears the same field references. Click handlers are wrapped in
 * ButterKnife's DebouncingOnClickListener, so rapid repeated taps are filtered before they reach
 * the target.
 */
package com.zenredor.ui;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

public class SearchAndFilterView$$ViewBinder<T extends SearchAndFilterView> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // One local view is reused for every lookup. Each castView call passes the id again so that a
    // failure message can name the field.
    View view;
    // findRequiredView fails with the given description when the id is absent. A layout missing
    // any of these ids therefore stops binding at that point instead of leaving a null field.
    view = finder.findRequiredView(source, R.id.schedule_button_search, "field 'scheduleButtonSearch'");
    target.scheduleButtonSearch = finder.castView(view, R.id.schedule_button_search, "field 'scheduleButtonSearch'");
    view = finder.findRequiredView(source, R.id.schedule_search_cancel_button, "field 'scheduleButtonSearchCancel' and method 'onSearchCancel'");
    target.scheduleButtonSearchCancel = finder.castView(view, R.id.schedule_search_cancel_button, "field 'scheduleButtonSearchCancel'");
    // The listener goes on the same view just stored in scheduleButtonSearchCancel, so the field
    // and its click handler share one view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchCancel(v);
      }
    });
    view = finder.findRequiredView(source, R.id.schedule_button_filters, "field 'scheduleButtonFilters'");
    target.scheduleButtonFilters = finder.castView(view, R.id.schedule_button_filters, "field 'scheduleButtonFilters'");
    view = finder.findRequiredView(source, R.id.schedule_search_edit, "field 'scheduleSearchEdit'");
    target.scheduleSearchEdit = finder.castView(view, R.id.schedule_search_edit, "field 'scheduleSearchEdit'");
    view = finder.findRequiredView(source, R.id.top_view_switcher, "field 'topViewSwitcher'");
    target.topViewSwitcher = finder.castView(view, R.id.top_view_switcher, "field 'topViewSwitcher'");
    view = finder.findRequiredView(source, R.id.schedule_clear_search, "field 'clearSearchTextButton' and method 'onSearchTextClear'");
    target.clearSearchTextButton = finder.castView(view, R.id.schedule_clear_search, "field 'clearSearchTextButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchTextClear(v);
      }
    });
    view = finder.findRequiredView(source, R.id.filter_value_count, "field 'filterValuesCount'");
    target.filterValuesCount = finder.castView(view, R.id.filter_value_count, "field 'filterValuesCount'");
    view = finder.findRequiredView(source, R.id.view_switcher_search_clear_filters, "field 'viewSwitcherSearchClearFilters'");
    target.viewSwitcherSearchClearFilters = finder.castView(view, R.id.view_switcher_search_clear_filters, "field 'viewSwitcherSearchClearFilters'");
    view = finder.findRequiredView(source, R.id.schedule_button_clear_filters, "field 'clearFiltersButton' and method 'onClearFilters'");
    target.clearFiltersButton = finder.castView(view, R.id.schedule_button_clear_filters, "field 'clearFiltersButton'");
    // onClearFilters takes no View argument, unlike the other handlers, so the clicked view is not
    // passed on.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onClearFilters();
      }
    });
    view = finder.findRequiredView(source, R.id.progress, "field 'progressBar'");
    target.progressBar = finder.castView(view, R.id.progress, "field 'progressBar'");
    // The two container views get only a click handler and no field, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.schedule_button_search_container, "method 'onSearchClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSearchClick(v);
      }
    });
    view = finder.findRequiredView(source, R.id.schedule_button_filters_container, "method 'onFiltersClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFiltersClick(v);
      }
    });
  }

  @Override
  public void unbind(T target) {
    // Exactly the ten fields assigned in bind are nulled here; the click listeners stay attached
    // to their views.
    target.scheduleButtonSearch = null;
    target.scheduleButtonSearchCancel = null;
    target.scheduleButtonFilters = null;
    target.scheduleSearchEdit = null;
    target.topViewSwitcher = null;
    target.clearSearchTextButton = null;
    target.filterValuesCount = null;
    target.viewSwitcherSearchClearFilters = null;
    target.clearFiltersButton = null;
    target.progressBar = null;
  }
}
