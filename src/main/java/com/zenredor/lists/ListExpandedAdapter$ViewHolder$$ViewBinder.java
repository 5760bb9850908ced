/*
 * Binds the seven view fields of a ListExpandedAdapter.ViewHolder to views found by id in a row,
 * and clears them again. bind must run before the holder uses its fields, and unbind leaves every
 * one of them null. Each lookup uses findRequiredView, so a layout that lacks one of these ids
 * fails during bind instead of leaving a field null.
 */
package com.zenredor.lists;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenredor.R;

/**
 * The rows' binder, which ButterKnife's processor would write: the first commit holds only the
 * sticky header's one, and the processor can't run over an adapter that has one.
 */
public class ListExpandedAdapter$ViewHolder$$ViewBinder<T extends ListExpandedAdapter.ViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Each field takes the same two steps. findRequiredView looks up the id in source, and castView
   * casts the view to the field's type. The quoted field name appears in the exception when the
   * view is missing or of the wrong type.
   */
  @Override public void bind(ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.item_expanded_list_iv, "field 'image'");
    target.image = (ImageView) finder.castView(view, R.id.item_expanded_list_iv, "field 'image'");
    view = finder.findRequiredView(source, R.id.item_expanded_list_ll, "field 'itemExpandedListLl'");
    target.itemExpandedListLl = (LinearLayout) finder.castView(view, R.id.item_expanded_list_ll, "field 'itemExpandedListLl'");
    view = finder.findRequiredView(source, R.id.item_expanded_list_fl, "field 'itemExpandedListFl'");
    target.itemExpandedListFl = (FrameLayout) finder.castView(view, R.id.item_expanded_list_fl, "field 'itemExpandedListFl'");
    view = finder.findRequiredView(source, R.id.item_expanded_list_top_tv, "field 'itemExpandedListTopTv'");
    target.itemExpandedListTopTv = (TextView) finder.castView(view, R.id.item_expanded_list_top_tv, "field 'itemExpandedListTopTv'");
    view = finder.findRequiredView(source, R.id.item_expanded_list_middle_tv, "field 'itemExpandedListMiddleTv'");
    target.itemExpandedListMiddleTv = (TextView) finder.castView(view, R.id.item_expanded_list_middle_tv, "field 'itemExpandedListMiddleTv'");
    view = finder.findRequiredView(source, R.id.item_expanded_list_bottom_tv, "field 'itemExpandedListBottomTv'");
    target.itemExpandedListBottomTv = (TextView) finder.castView(view, R.id.item_expanded_list_bottom_tv, "field 'itemExpandedListBottomTv'");
    view = finder.findRequiredView(source, R.id.badge_featured, "field 'badgeFeatured'");
    target.badgeFeatured = (TextView) finder.castView(view, R.id.badge_featured, "field 'badgeFeatured'");
  }

  /**
   * Drops the holder's references to the row's views; the holder must not use these fields after
   * this call.
   */
  @Override public void unbind(T target) {
    target.image = null;
    target.itemExpandedListLl = null;
    target.itemExpandedListFl = null;
    target.itemExpandedListTopTv = null;
    target.itemExpandedListMiddleTv = null;
    target.itemExpandedListBottomTv = null;
    target.badgeFeatured = null;
  }
}
