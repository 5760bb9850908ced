/*
 * Looks up the fragment's date strip, session list and swipe-to-refresh container by id and
 * assigns them to its fields, after the base class has done its own binding. Unbind does the same
 * in reverse, letting the base class clear its fields first and then nulling these three.
 */
package com.zenredor.fragments;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.ButterKnife;

import com.zenredor.R;

public class EventProgramFragment$$ViewBinder<T extends EventProgramFragment> extends BaseFragmentNew$$ViewBinder<T> {
  /**
   * Each lookup goes through findRequiredView, so a layout that lacks any of these ids fails here
   * instead of leaving a null field for the fragment to hit later.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.calendar_recycler, "field 'calendarRecycler'");
    target.calendarRecycler = finder.castView(view, R.id.calendar_recycler, "field 'calendarRecycler'");
    view = finder.findRequiredView(source, R.id.sessions_recycler, "field 'sessionsRecycler'");
    target.sessionsRecycler = finder.castView(view, R.id.sessions_recycler, "field 'sessionsRecycler'");
    view = finder.findRequiredView(source, R.id.swipe_to_refresh_container, "field 'swipeRefreshLayout'");
    target.swipeRefreshLayout = finder.castView(view, R.id.swipe_to_refresh_container, "field 'swipeRefreshLayout'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    target.calendarRecycler = null;
    target.sessionsRecycler = null;
    target.swipeRefreshLayout = null;
  }
}
