/*
 * Binds the views of a rating panel into the fields of a RatingButtonsContainer and wires its
 * three tappable containers to that object's rating handlers. bind looks up each id in source
 * through the ButterKnife Finder. findRequiredView fails with the quoted field description when an
 * id is absent, and castView checks the view type. unbind nulls every field that bind filled, so
 * the target no longer holds references to the view tree.
 */
package com.zenredor.menu.meetings;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

/**
 * The type parameter lets the same binder serve RatingButtonsContainer and any subclass of it.
 */
public class RatingButtonsContainer$$ViewBinder<T extends com.zenredor.menu.meetings.RatingButtonsContainer> implements ButterKnife.ViewBinder<T> {
    @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
        // One local is reused for every lookup, and each field is assigned immediately after its
        // lookup.
        View view;
        // topLevelContainer and the three containers are kept as plain View objects, so they need
        // no castView step.
        view = finder.findRequiredView(source, R.id.rating_buttons_container, "field 'topLevelContainer'");
        target.topLevelContainer = view;
        view = finder.findRequiredView(source, R.id.rating_buttons_title, "field 'ratingButtonsTitle'");
        target.ratingButtonsTitle = (TextView) finder.castView(view, R.id.rating_buttons_title, "field 'ratingButtonsTitle'");
        view = finder.findRequiredView(source, R.id.rating_buttons_subtitle, "field 'ratingButtonsSubtitle'");
        target.ratingButtonsSubtitle = (TextView) finder.castView(view, R.id.rating_buttons_subtitle, "field 'ratingButtonsSubtitle'");
        view = finder.findRequiredView(source, R.id.rating_buttons_good_text, "field 'ratingButtonsGoodText'");
        target.ratingButtonsGoodText = (TextView) finder.castView(view, R.id.rating_buttons_good_text, "field 'ratingButtonsGoodText'");
        view = finder.findRequiredView(source, R.id.rating_buttons_bad_text, "field 'ratingButtonsBadText'");
        target.ratingButtonsBadText = (TextView) finder.castView(view, R.id.rating_buttons_bad_text, "field 'ratingButtonsBadText'");
        view = finder.findRequiredView(source, R.id.rating_buttons_didnt_happen_text, "field 'ratingButtonsDidntHappenText'");
        target.ratingButtonsDidntHappenText = (TextView) finder.castView(view, R.id.rating_buttons_didnt_happen_text, "field 'ratingButtonsDidntHappenText'");
        // The description names both the field and the click method, so a missing id is reported
        // against both.
        view = finder.findRequiredView(source, R.id.rating_buttons_didnt_happen_container, "field 'ratingButtonsDidntHappenContainer' and method 'onRatingNoMeetingClick'");
        target.ratingButtonsDidntHappenContainer = view;
        // A DebouncingOnClickListener drops taps that arrive in quick succession, so a burst of
        // taps does not call the rating handler once per tap.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onRatingNoMeetingClick();
            }
        });
        // The good container forwards to onRatingLikeClick.
        view = finder.findRequiredView(source, R.id.rating_buttons_good_container, "field 'ratingButtonsGoodContainer' and method 'onRatingLikeClick'");
        target.ratingButtonsGoodContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onRatingLikeClick();
            }
        });
        // The bad container forwards to onRatingDislikeClick.
        view = finder.findRequiredView(source, R.id.rating_buttons_bad_container, "field 'ratingButtonsBadContainer' and method 'onRatingDislikeClick'");
        target.ratingButtonsBadContainer = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override public void doClick(View v) {
                target.onRatingDislikeClick();
            }
        });
        // The three icons are cast to ImageView because the target tints them when it marks an
        // answer.
        view = finder.findRequiredView(source, R.id.rating_buttons_didnt_happen_icon, "field 'ratingButtonsDidntHappenIcon'");
        target.ratingButtonsDidntHappenIcon = (ImageView) finder.castView(view, R.id.rating_buttons_didnt_happen_icon, "field 'ratingButtonsDidntHappenIcon'");
        view = finder.findRequiredView(source, R.id.rating_buttons_good_icon, "field 'ratingButtonsGoodIcon'");
        target.ratingButtonsGoodIcon = (ImageView) finder.castView(view, R.id.rating_buttons_good_icon, "field 'ratingButtonsGoodIcon'");
        view = finder.findRequiredView(source, R.id.rating_buttons_bad_icon, "field 'ratingButtonsBadIcon'");
        target.ratingButtonsBadIcon = (ImageView) finder.castView(view, R.id.rating_buttons_bad_icon, "field 'ratingButtonsBadIcon'");
    }

    /**
     * Nulls all 12 fields assigned in bind, but leaves the click listeners attached to the views.
     */
    @Override public void unbind(T target) {
        target.topLevelContainer = null;
        target.ratingButtonsTitle = null;
        target.ratingButtonsSubtitle = null;
        target.ratingButtonsGoodText = null;
        target.ratingButtonsBadText = null;
        target.ratingButtonsDidntHappenText = null;
        target.ratingButtonsDidntHappenContainer = null;
        target.ratingButtonsGoodContainer = null;
        target.ratingButtonsBadContainer = null;
        target.ratingButtonsDidntHappenIcon = null;
        target.ratingButtonsGoodIcon = null;
        target.ratingButtonsBadIcon = null;
    }
}
