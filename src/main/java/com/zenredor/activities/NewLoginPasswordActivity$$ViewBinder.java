/*
 * Wires the password screen's layout views into the activity's fields and routes their clicks and
 * text edits to its handler methods. bind runs the parent binder first. It then looks up each view
 * by id, casts it to the field's type and, for interactive views, attaches a listener that calls
 * back into the target. unbind runs the parent's unbind and then clears the same fields, so the
 * activity no longer holds the views.
 */
package com.zenredor.activities;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

public class NewLoginPasswordActivity$$ViewBinder<T extends com.zenredor.activities.NewLoginPasswordActivity> extends com.zenredor.activities.BaseActivityNew$$ViewBinder<T> {
  /**
   * Each findRequiredView call fails at bind time if the id is absent from the inflated layout,
   * and the quoted description names the field or method in that failure message.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    super.bind(finder, target, source);

    View view;
    view = finder.findRequiredView(source, R.id.banner, "field 'bannerImage'");
    target.bannerImage = finder.castView(view, R.id.banner, "field 'bannerImage'");
    view = finder.findRequiredView(source, R.id.toolbar_login_button, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = finder.castView(view, R.id.toolbar_login_button, "field 'loginButton'");
    // The debouncing listener drops clicks that repeat too quickly, so a double tap does not fire
    // two login requests.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    view = finder.findRequiredView(source, R.id.greeting_text, "field 'greetingText'");
    target.greetingText = finder.castView(view, R.id.greeting_text, "field 'greetingText'");
    view = finder.findRequiredView(source, R.id.description_text, "field 'descriptionText'");
    target.descriptionText = finder.castView(view, R.id.description_text, "field 'descriptionText'");
    view = finder.findRequiredView(source, R.id.password_edit, "field 'passwordEdit' and method 'onTextChanged'");
    target.passwordEdit = finder.castView(view, R.id.password_edit, "field 'passwordEdit'");
    ((TextView) view).addTextChangedListener(new TextWatcher() {
      @Override
      public void onTextChanged(CharSequence p0, int p1, int p2, int p3) {
        target.onTextChanged(p0);
      }

      @Override
      public void beforeTextChanged(CharSequence p0, int p1, int p2, int p3) {
      }

      @Override
      public void afterTextChanged(Editable p0) {
      }
    });
    view = finder.findRequiredView(source, R.id.email_me_a_link_button, "field 'emailMeALinkButton' and method 'sendLinkClick'");
    target.emailMeALinkButton = finder.castView(view, R.id.email_me_a_link_button, "field 'emailMeALinkButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.sendLinkClick();
      }
    });
    view = finder.findRequiredView(source, R.id.hint_text, "field 'hintText'");
    target.hintText = finder.castView(view, R.id.hint_text, "field 'hintText'");
    view = finder.findRequiredView(source, R.id.error_text, "field 'errorText'");
    target.errorText = finder.castView(view, R.id.error_text, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.login_success_container, "field 'loginSuccessView'");
    // The field's type is plain View, so this one needs no cast.
    target.loginSuccessView = view;
    view = finder.findRequiredView(source, R.id.arrow_icon, "field 'arrowButton' and method 'onLoginClick'");
    target.arrowButton = finder.castView(view, R.id.arrow_icon, "field 'arrowButton'");
    // The arrow icon and the toolbar login button share onLoginClick, so either one starts the
    // same login request.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onLoginClick();
      }
    });
    // The back button is bound only for its click, so it has no field and nothing to clear in
    // unbind.
    view = finder.findRequiredView(source, R.id.toolbar_back_button, "method 'onBackClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onBackClick();
      }
    });
  }

  /**
   * Listeners set in bind stay attached to the views; only the field references are cleared here.
   */
  @Override public void unbind(T target) {
    super.unbind(target);

    target.bannerImage = null;
    target.loginButton = null;
    target.greetingText = null;
    target.descriptionText = null;
    target.passwordEdit = null;
    target.emailMeALinkButton = null;
    target.hintText = null;
    target.errorText = null;
    target.loginSuccessView = null;
    target.arrowButton = null;
  }
}
