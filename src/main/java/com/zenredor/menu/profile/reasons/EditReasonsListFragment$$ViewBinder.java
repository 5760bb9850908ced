/*
 * Connects the edit-reasons screen's views to its fields. bind finds each required view by
 * resource id in the source through the finder, casts it to the field's type and stores it on the
 * target. The add button also gets a click handler that forwards to addReasonNew. unbind sets the
 * same seven fields back to null, so they are usable only between bind and unbind.
 */
package com.zenredor.menu.profile.reasons;

import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

public class EditReasonsListFragment$$ViewBinder<T extends EditReasonsListFragment> implements ButterKnife.ViewBinder<T> {
  /**
   * Every lookup here is required: if an id is missing from source, ButterKnife's finder throws,
   * and the quoted text names the field (and the method, for the add button) in that error.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'mTitleTv'");
    target.mTitleTv = finder.castView(view, R.id.toolbar_title, "field 'mTitleTv'");
    view = finder.findRequiredView(source, R.id.add_subject_title, "field 'addSubjectTitle'");
    target.addSubjectTitle = finder.castView(view, R.id.add_subject_title, "field 'addSubjectTitle'");
    view = finder.findRequiredView(source, R.id.interests_subject_title, "field 'interestSubjectTitle'");
    target.interestSubjectTitle = finder.castView(view, R.id.interests_subject_title, "field 'interestSubjectTitle'");
    view = finder.findRequiredView(source, R.id.add_button, "field 'addButton' and method 'addReasonNew'");
    target.addButton = finder.castView(view, R.id.add_button, "field 'addButton'");
    // DebouncingOnClickListener drops any click that arrives before the previous one has been
    // released on the next main-thread pass, so a rapid double tap runs addReasonNew once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View clickedView) {
        target.addReasonNew(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.interest_edit, "field 'interestEdit'");
    target.interestEdit = finder.castView(view, R.id.interest_edit, "field 'interestEdit'");
    view = finder.findRequiredView(source, R.id.toolbar_back_arrow_ll, "field 'mBackArrowLl'");
    target.mBackArrowLl = finder.castView(view, R.id.toolbar_back_arrow_ll, "field 'mBackArrowLl'");
    view = finder.findRequiredView(source, R.id.edit_reasons_list_lv, "field 'mReasonsListLv'");
    target.mReasonsListLv = finder.castView(view, R.id.edit_reasons_list_lv, "field 'mReasonsListLv'");
  }

  @Override public void unbind(T target) {
    target.mTitleTv = null;
    target.addSubjectTitle = null;
    target.interestSubjectTitle = null;
    target.addButton = null;
    target.interestEdit = null;
    target.mBackArrowLl = null;
    target.mReasonsListLv = null;
  }
}
