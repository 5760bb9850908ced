package com.zenredor.fragments;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenredor.R;

/**
 * The day strip's binder, which ButterKnife's processor would write: the first commit holds the
 * fragment's and the session rows' binders only, and the processor can't run over a class that has one.
 */
public class EventProgramFragment$CalendarDateViewHolder$$ViewBinder<T extends EventProgramFragment.CalendarDateViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.text, "field 'text'");
    target.text = (TextView) finder.castView(view, R.id.text, "field 'text'");
  }

  @Override public void unbind(T target) {
    target.text = null;
  }
}
