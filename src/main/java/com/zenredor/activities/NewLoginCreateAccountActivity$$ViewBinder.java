/*
 * Connects the create-account screen's layout views to the activity's fields and listeners. bind
 * calls the superclass first, then looks up each required view by id in the source, casts it into
 * the matching field, and attaches text watchers and debounced click listeners that call back into
 * the activity. unbind clears the same fields after the superclass has cleared its own.
 */
package com.zenredor.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.zenredor.R;

public class NewLoginCreateAccountActivity$$ViewBinder<T extends NewLoginCreateAccountActivity> extends BaseActivityNew$$ViewBinder<T> {

  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    // ButterKnife's findRequiredView throws when the id is absent from the source, using the
    // quoted description in its message, so a layout without any of these views fails at bind time
    // rather than later.
    view = finder.findRequiredView(source, R.id.banner, "field 'bannerImage'");
    target.bannerImage = finder.castView(view, R.id.banner, "field 'bannerImage'");
    view = finder.findRequiredView(source, R.id.success_text, "field 'successText'");
    target.successText = finder.castView(view, R.id.success_text, "field 'successText'");
    // The same view is used for the field and the text watcher; only onTextChanged forwards, and
    // it passes just the new text, dropping the start, before and count positions.
    view = finder.findRequiredView(source, R.id.email_edit, "field 'emailEdit' and method 'onTextChanged'");
    target.emailEdit = finder.castView(view, R.id.email_edit, "field 'emailEdit'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    // The password field gets its own identical watcher, so an edit in either field runs the same
    // activity handler, which re-validates both fields together.
    view = finder.findRequiredView(source, R.id.password_edit, "field 'passwordEdit' and method 'onTextChanged'");
    target.passwordEdit = finder.castView(view, R.id.password_edit, "field 'passwordEdit'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }
    });
    view = finder.findRequiredView(source, R.id.hint_text, "field 'hintText'");
    target.hintText = finder.castView(view, R.id.hint_text, "field 'hintText'");
    view = finder.findRequiredView(source, R.id.email_description_text, "field 'emailDescriptionText'");
    target.emailDescriptionText = finder.castView(view, R.id.email_description_text, "field 'emailDescriptionText'");
    view = finder.findRequiredView(source, R.id.error_text, "field 'errorText'");
    target.errorText = finder.castView(view, R.id.error_text, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.error_text_password, "field 'errorPasswordText'");
    target.errorPasswordText = finder.castView(view, R.id.error_text_password, "field 'errorPasswordText'");
    view = finder.findRequiredView(source, R.id.password_description_text, "field 'passwordDescriptionText'");
    target.passwordDescriptionText = finder.castView(view, R.id.password_description_text, "field 'passwordDescriptionText'");
    view = finder.findRequiredView(source, R.id.create_account_button, "field 'createAccountButton' and method 'onLoginClick'");
    target.createAccountButton = finder.castView(view, R.id.create_account_button, "field 'createAccountButton'");
    // DebouncingOnClickListener drops clicks that arrive before its re-enable runnable has run on
    // the main thread, so a quick double tap calls onLoginClick only once.
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
          android.view.View p0
      ) {
        target.onLoginClick();
      }
    });
    // Kept as a plain View, so no cast is needed.
    view = finder.findRequiredView(source, R.id.login_success_container, "field 'loginSuccessView'");
    target.loginSuccessView = view;
    // The back button is bound only for its click and has no field, so unbind has nothing to clear
    // for it.
    view = finder.findRequiredView(source, R.id.toolbar_back_button, "method 'onBackClick'");
    view.setOnClickListener(new butterknife.internal.DebouncingOnClickListener() {
      @Override
      public void doClick(
          android.view.View p0
      ) {
        target.onBackClick();
      }
    });
  }

  /**
   * Nulls every field set in bind so the activity stops referencing the views; the listeners stay
   * attached to the views themselves.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.bannerImage = null;
    target.successText = null;
    target.emailEdit = null;
    target.passwordEdit = null;
    target.hintText = null;
    target.emailDescriptionText = null;
    target.errorText = null;
    target.errorPasswordText = null;
    target.passwordDescriptionText = null;
    target.createAccountButton = null;
    target.loginSuccessView = null;
  }
}
