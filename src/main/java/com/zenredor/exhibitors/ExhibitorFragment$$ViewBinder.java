/*
 * Connects ExhibitorFragment's view fields to its layout and clears them again. bind looks up each
 * required id in the source, casts it into the matching field and wires the back-arrow container's
 * click to onViewClicked; unbind nulls the same five fields. ExhibitorFragment calls
 * ButterKnife.bind in initResources and ButterKnife.unbind in onDestroyView, which ButterKnife
 * serves through this class.
 */
package com.zenredor.exhibitors;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.lorentzos.flingswipe.SwipeFlingAdapterView;
import com.zenredor.R;

public class ExhibitorFragment$$ViewBinder<T extends ExhibitorFragment> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails with this description when the id is absent, so every field is set
    // once bind returns.
    view = finder.findRequiredView(source, R.id.toolbar_back_arrow_ll, "field 'toolbarBackArrowLl' and method 'onViewClicked'");
    target.toolbarBackArrowLl = finder.castView(view, R.id.toolbar_back_arrow_ll, "field 'toolbarBackArrowLl'");
    // Rapid repeat taps are filtered by DebouncingOnClickListener before onViewClicked runs.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onViewClicked();
      }
    });
    target.toolbarTitle = finder.castView(finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'"), R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbar = finder.castView(finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'"), R.id.toolbar, "field 'toolbar'");
    target.activityTutorialLoadingIv = finder.castView(finder.findRequiredView(source, R.id.activity_tutorial_loading_iv, "field 'activityTutorialLoadingIv'"), R.id.activity_tutorial_loading_iv, "field 'activityTutorialLoadingIv'");
    target.activityTutorialSfav = finder.castView(finder.findRequiredView(source, R.id.activity_tutorial_sfav, "field 'activityTutorialSfav'"), R.id.activity_tutorial_sfav, "field 'activityTutorialSfav'");
  }

  /**
   * After this, the fields are null, so code running later, such as network callbacks, has to
   * check getView before touching views.
   */
  @Override public void unbind(T target) {
    target.toolbarBackArrowLl = null;
    target.toolbarTitle = null;
    target.toolbar = null;
    target.activityTutorialLoadingIv = null;
    target.activityTutorialSfav = null;
  }
}
