/*
 * Binds the login activity's views and its login click handler with ButterKnife, on top of
 * whatever the base activity binder handles. bind finds each view in source, casts it into the
 * matching target field and attaches a debounced listener to the login button, and unbind clears
 * the same fields.
 */
package com.zenredor.whitelabel;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;
import com.zenredor.activities.BaseActivityNew$$ViewBinder;

public class WhiteLabelSSOLoginPassActivity$$ViewBinder<T extends com.zenredor.whitelabel.WhiteLabelSSOLoginPassActivity> extends BaseActivityNew$$ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so inherited fields are bound before this class's own lookups.
    super.bind(finder, target, source);

    View view;
    // Only title is optional: a layout without R.id.title leaves the field null. Every other
    // lookup is required and fails with the quoted description if its view is missing.
    view = finder.findOptionalView(source, R.id.title, null);
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.btn_login, "field 'loginButton' and method 'onLoginClick'");
    target.loginButton = finder.castView(view, R.id.btn_login, "field 'loginButton'");
    // DebouncingOnClickListener drops clicks that arrive in quick succession, so a rapid double
    // tap reaches onLoginClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        android.view.View clickedView
      ) {
        target.onLoginClick(clickedView);
      }
    });
    view = finder.findRequiredView(source, R.id.email, "field 'email'");
    target.email = finder.castView(view, R.id.email, "field 'email'");
    view = finder.findRequiredView(source, R.id.password, "field 'password'");
    target.password = finder.castView(view, R.id.password, "field 'password'");
    view = finder.findRequiredView(source, R.id.error_tv, "field 'errorText'");
    target.errorText = finder.castView(view, R.id.error_tv, "field 'errorText'");
    view = finder.findRequiredView(source, R.id.banner, "field 'bannerImage'");
    target.bannerImage = finder.castView(view, R.id.banner, "field 'bannerImage'");
    view = finder.findRequiredView(source, R.id.badge_retrieve_button, "field 'badgeRecoveryButton'");
    target.badgeRecoveryButton = finder.castView(view, R.id.badge_retrieve_button, "field 'badgeRecoveryButton'");
  }

  @Override public void unbind(T target) {
    super.unbind(target);

    // Each field set in bind is nulled here.
    target.title = null;
    target.description = null;
    target.loginButton = null;
    target.email = null;
    target.password = null;
    target.errorText = null;
    target.bannerImage = null;
    target.badgeRecoveryButton = null;
  }
}
