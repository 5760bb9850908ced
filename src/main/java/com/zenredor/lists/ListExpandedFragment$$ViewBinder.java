/*
 * Connects the list fragment's fields to the views of its layout, and later detaches them. bind
 * first lets the parent binder do its part. It then looks up each required view by id and casts it
 * into the matching field. For the back-arrow container and the clear button it also installs
 * click listeners that call the fragment's handlers. unbind calls the parent and then nulls every
 * field set in bind, so the fragment keeps no views once its view is gone.
 */
package com.zenredor.lists;

import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;
import com.zenredor.fragments.BaseFragmentNew$$ViewBinder;
import com.zenredor.ui.SearchAndFilterView;

/**
 * T is bounded to the list fragment, so the package-visible fields and handlers can be set and
 * called directly on the target.
 */
public class ListExpandedFragment$$ViewBinder<T extends ListExpandedFragment> extends BaseFragmentNew$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The parent runs first so the base fragment's fields are bound before these.
    super.bind(finder, target, source);

    View view;
    // The description names both the field and the click method, so a layout without this id fails
    // with a message saying what depends on it.
    view = finder.findRequiredView(source, R.id.toolbar_back_arrow_container, "field 'toolbarBackArrowLl' and method 'onViewClicked'");
    target.toolbarBackArrowLl = finder.castView(view, R.id.toolbar_back_arrow_container, "field 'toolbarBackArrowLl'");
    // The debouncing listener ignores taps that come right after one it has already handled, so a
    // quick double tap pops the back stack once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onViewClicked();
      }
    });
    target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.searchEt = finder.castView(finder.findRequiredView(source, R.id.search_et, "field 'searchEt'"), R.id.search_et, "field 'searchEt'");
    target.activityMainLoadingEdgeIv = finder.castView(finder.findRequiredView(source, R.id.activity_main_loading_edge_iv, "field 'activityMainLoadingEdgeIv'"), R.id.activity_main_loading_edge_iv, "field 'activityMainLoadingEdgeIv'");
    target.activityMainLoadingDotIv = finder.castView(finder.findRequiredView(source, R.id.activity_main_loading_dot_iv, "field 'activityMainLoadingDotIv'"), R.id.activity_main_loading_dot_iv, "field 'activityMainLoadingDotIv'");
    target.loadingAnimationFl = finder.castView(finder.findRequiredView(source, R.id.loading_animation_fl, "field 'loadingAnimationFl'"), R.id.loading_animation_fl, "field 'loadingAnimationFl'");
    target.listExpandedRv = finder.castView(finder.findRequiredView(source, R.id.attendee_list_rv, "field 'listExpandedRv'"), R.id.attendee_list_rv, "field 'listExpandedRv'");
    target.listExpandPb = finder.castView(finder.findRequiredView(source, R.id.attendee_list_pb, "field 'listExpandPb'"), R.id.attendee_list_pb, "field 'listExpandPb'");
    target.listSearchPb = finder.castView(finder.findRequiredView(source, R.id.search_pb, "field 'listSearchPb'"), R.id.search_pb, "field 'listSearchPb'");
    view = finder.findRequiredView(source, R.id.search_clear_button, "field 'searchClearButton' and method 'clearSearch'");
    target.searchClearButton = finder.castView(view, R.id.search_clear_button, "field 'searchClearButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // The clicked view is passed through because clearSearch takes a View parameter.
        target.clearSearch(p0);
      }
    });
    target.searchAndFilterView = finder.castView(finder.findRequiredView(source, R.id.search_and_filter_view, "field 'searchAndFilterView'"), R.id.search_and_filter_view, "field 'searchAndFilterView'");
  }

  @Override public void unbind(T target) {
    // The parent clears its own fields first, then each field bound here is set to null.
    super.unbind(target);
    target.toolbarBackArrowLl = null;
    target.toolbarTitle = null;
    target.toolbar = null;
    target.searchEt = null;
    target.activityMainLoadingEdgeIv = null;
    target.activityMainLoadingDotIv = null;
    target.loadingAnimationFl = null;
    target.listExpandedRv = null;
    target.listExpandPb = null;
    target.listSearchPb = null;
    target.searchClearButton = null;
    target.searchAndFilterView = null;
  }
}
