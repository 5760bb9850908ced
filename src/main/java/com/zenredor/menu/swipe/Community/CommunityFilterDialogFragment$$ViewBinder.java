/*
 * Binds the search clear button to the fragment's searchClearButton field and sends its clicks to
 * clearSearch, then nulls the field on unbind.
 */
package com.zenredor.menu.swipe.Community;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

public class CommunityFilterDialogFragment$$ViewBinder<T extends CommunityFilterDialogFragment> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // ButterKnife's findRequiredView throws if the layout has no view with this id.
    view = finder.findRequiredView(source, R.id.search_clear_button, "field 'searchClearButton' and method 'clearSearch'");
    target.searchClearButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.clearSearch(clickedView);
      }
    });
  }

  @Override
  public void unbind(T target) {
    target.searchClearButton = null;
  }
}
