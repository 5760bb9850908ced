/*
 * Finds the header's text view by id in the given source as a required view, casts it into the
 * holder's header field, and clears that field again on unbind.
 */
package com.zenredor.lists;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenredor.R;

public class ListExpandedAdapter$ViewHeaderHolder$$ViewBinder<T extends ListExpandedAdapter.ViewHeaderHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_header_text_tv, "field 'header'");
    target.header = (TextView) finder.castView(view, R.id.item_header_text_tv, "field 'header'");
  }

  @Override public void unbind(T target) {
    target.header = null;
  }
}
