/*
 * Wires views from the inflated GripLoginPassActivity layout into the activity's fields and click
 * handlers after the base binder has bound its own views, and clears those fields again on unbind.
 */
package com.zenredor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

/**
 * Binder class for `GripLoginPassActivity`
 */
public class GripLoginPassActivity$$ViewBinder<T extends GripLoginPassActivity>
        extends com.zenredor.activities.BaseActivityNew$$ViewBinder<T> {

    @Override
    public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // The base class binds its views first, so the subclass fields are set on top of an
        // already bound target.
        super.bind(finder, target, source);

        View view;

        // Optional view; the layout may not contain it
        view = finder.findOptionalView(source, R.id.title, null);
        target.title = finder.castView(view, R.id.title, "field 'title'");

        // findRequiredView throws if the id is missing, and the description string is what appears
        // in that error message.
        view = finder.findRequiredView(source, R.id.button_facebook, "field 'facebookButton' and method 'onFacebookClick'");
        target.facebookButton = finder.castView(view, R.id.button_facebook, "field 'facebookButton'");
        // DebouncingOnClickListener drops further clicks until the current one has been
        // dispatched, so a double tap does not start two logins.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onFacebookClick(clicked);
            }
        });

        view = finder.findRequiredView(source, R.id.button_linkedin, "field 'linkedinButton' and method 'onLinkedInClick'");
        target.linkedinButton = finder.castView(view, R.id.button_linkedin, "field 'linkedinButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLinkedInClick(clicked);
            }
        });

        view = finder.findRequiredView(source, R.id.btn_login, "field 'loginButton' and method 'onLoginClick'");
        target.loginButton = finder.castView(view, R.id.btn_login, "field 'loginButton'");
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View clicked) {
                target.onLoginClick(clicked);
            }
        });

        // The email and password fields get no click handler here; the activity attaches its own
        // text watchers to them.
        view = finder.findRequiredView(source, R.id.email, "field 'email'");
        target.email = finder.castView(view, R.id.email, "field 'email'");

        view = finder.findRequiredView(source, R.id.password, "field 'password'");
        target.password = finder.castView(view, R.id.password, "field 'password'");
    }

    @Override
    public void unbind(T target) {
        // Nulling every bound field means the target no longer holds views after unbind.
        super.unbind(target);

        target.title = null;
        target.facebookButton = null;
        target.linkedinButton = null;
        target.loginButton = null;
        target.email = null;
        target.password = null;
    }
}
