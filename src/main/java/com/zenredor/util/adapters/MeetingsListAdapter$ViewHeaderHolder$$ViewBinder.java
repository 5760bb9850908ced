package com.zenredor.util.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenredor.R;

/**
 * The sticky header's binder, which ButterKnife's processor would write: the first commit holds only
 * the rows' binder, and the processor can't run over an adapter that has one.
 */
public class MeetingsListAdapter$ViewHeaderHolder$$ViewBinder<T extends MeetingsListAdapter.ViewHeaderHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Finds item_header_text_tv in source and assigns it to header. findRequiredView fails when that
   * view is missing.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_header_text_tv, "field 'header'");
    target.header = (TextView) finder.castView(view, R.id.item_header_text_tv, "field 'header'");
  }

  /**
   * Clears the reference, so the holder stops holding the view.
   */
  @Override public void unbind(T target) {
    target.header = null;
  }
}
