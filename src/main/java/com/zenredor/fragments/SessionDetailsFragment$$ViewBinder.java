/*
 * Wires SessionDetailsFragment's view fields and click handlers to its inflated layout through
 * ButterKnife. bind first lets the base binder attach the inherited views. It then looks up each
 * id in the source, casts the view to the field's declared type and stores it on the target, and
 * six of the views also get click listeners that forward to the fragment's handler methods. unbind
 * clears the same fields after the base unbind runs, so bind must come before any use of the
 * fields and unbind after the last.
 */
package com.zenredor.fragments;

import android.view.View;

import butterknife.ButterKnife;

import com.zenredor.R;

public class SessionDetailsFragment$$ViewBinder<T extends com.zenredor.fragments.SessionDetailsFragment> extends com.zenredor.fragments.BaseFragmentNew$$ViewBinder<T> {
  /**
   * target is the fragment whose fields are filled in; this works because those fields are
   * package-private and this class sits in the same package.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // The base binder runs first, so the inherited fields are set before any handler of this
    // fragment can fire.
    super.bind(finder, target, source);

    View view;
    // findRequiredView fails with an error naming the quoted description when the id is absent
    // from the layout, so every view bound here must exist. castView then converts the view to the
    // field's type and fails with the same description on a type mismatch.
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.toolbar_title, "field 'toolbarTitle'");
    target.toolbarTitle = finder.castView(view, R.id.toolbar_title, "field 'toolbarTitle'");
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = finder.castView(view, R.id.time, "field 'time'");
    view = finder.findRequiredView(source, R.id.date, "field 'date'");
    target.date = finder.castView(view, R.id.date, "field 'date'");
    view = finder.findRequiredView(source, R.id.location, "field 'location'");
    target.location = finder.castView(view, R.id.location, "field 'location'");
    view = finder.findRequiredView(source, R.id.progress, "field 'progress'");
    target.progress = finder.castView(view, R.id.progress, "field 'progress'");
    // The description names both the field and the handler because this one lookup serves the
    // field assignment and the click listener below.
    view = finder.findRequiredView(source, R.id.add_to_schedule_button, "field 'addToScheduleButton' and method 'onAddToScheduleClick'");
    target.addToScheduleButton = finder.castView(view, R.id.add_to_schedule_button, "field 'addToScheduleButton'");
    // ButterKnife's debouncing listener ignores further clicks until the first one has been passed
    // on, so a quick double tap is not forwarded twice.
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          // The clicked view is passed through unchanged as p0.
          target.onAddToScheduleClick(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.remove_from_schedule_button, "field 'removeFromScheduleButton' and method 'onRemoveFromScheduleClick'");
    target.removeFromScheduleButton = finder.castView(view, R.id.remove_from_schedule_button, "field 'removeFromScheduleButton'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onRemoveFromScheduleClick(p0);
        }
      });
    // descriptionContainer is declared as a plain View, so the found view is stored directly with
    // no cast; the same holds for trackIcon, placesLeftContainer and websiteContainer.
    view = finder.findRequiredView(source, R.id.description_container, "field 'descriptionContainer'");
    target.descriptionContainer = view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = finder.castView(view, R.id.description, "field 'description'");
    view = finder.findRequiredView(source, R.id.participants_title, "field 'participantsTitle'");
    target.participantsTitle = finder.castView(view, R.id.participants_title, "field 'participantsTitle'");
    view = finder.findRequiredView(source, R.id.description_show_more, "field 'descriptionShowMore' and method 'onShowMoreClicked'");
    target.descriptionShowMore = finder.castView(view, R.id.description_show_more, "field 'descriptionShowMore'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onShowMoreClicked(p0);
        }
      });
    view = finder.findRequiredView(source, R.id.track_name, "field 'trackName'");
    target.trackName = finder.castView(view, R.id.track_name, "field 'trackName'");
    view = finder.findRequiredView(source, R.id.track_container, "field 'trackContainer'");
    target.trackContainer = finder.castView(view, R.id.track_container, "field 'trackContainer'");
    view = finder.findRequiredView(source, R.id.tags_container, "field 'tagsContainer'");
    target.tagsContainer = finder.castView(view, R.id.tags_container, "field 'tagsContainer'");
    view = finder.findRequiredView(source, R.id.speakers_container, "field 'speakersContainer'");
    target.speakersContainer = finder.castView(view, R.id.speakers_container, "field 'speakersContainer'");
    view = finder.findRequiredView(source, R.id.speakers_panel, "field 'speakersPanel'");
    target.speakersPanel = finder.castView(view, R.id.speakers_panel, "field 'speakersPanel'");
    view = finder.findRequiredView(source, R.id.track_icon, "field 'trackIcon'");
    target.trackIcon = view;
    view = finder.findRequiredView(source, R.id.time_icon, "field 'timeIcon'");
    target.timeIcon = finder.castView(view, R.id.time_icon, "field 'timeIcon'");
    view = finder.findRequiredView(source, R.id.location_icon, "field 'locationIcon'");
    target.locationIcon = finder.castView(view, R.id.location_icon, "field 'locationIcon'");
    view = finder.findRequiredView(source, R.id.toolbar_back_arrow1, "field 'arrowIcon'");
    target.arrowIcon = finder.castView(view, R.id.toolbar_back_arrow1, "field 'arrowIcon'");
    view = finder.findRequiredView(source, R.id.scrollView, "field 'scrollView'");
    target.scrollView = finder.castView(view, R.id.scrollView, "field 'scrollView'");
    view = finder.findRequiredView(source, R.id.places_left_container, "field 'placesLeftContainer'");
    target.placesLeftContainer = view;
    view = finder.findRequiredView(source, R.id.places_left_icon_text, "field 'placesLeftIconText'");
    target.placesLeftIconText = finder.castView(view, R.id.places_left_icon_text, "field 'placesLeftIconText'");
    view = finder.findRequiredView(source, R.id.places_left_text, "field 'placesLeftText'");
    target.placesLeftText = finder.castView(view, R.id.places_left_text, "field 'placesLeftText'");
    // websiteContainer gets both a field and a listener. Its handler takes no view argument, so
    // doClick drops p0.
    view = finder.findRequiredView(source, R.id.website_container, "field 'websiteContainer' and method 'onWebsiteClick'");
    target.websiteContainer = view;
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onWebsiteClick();
        }
      });
    view = finder.findRequiredView(source, R.id.website_icon, "field 'websiteIcon'");
    target.websiteIcon = finder.castView(view, R.id.website_icon, "field 'websiteIcon'");
    view = finder.findRequiredView(source, R.id.website_text, "field 'websiteText'");
    target.websiteText = finder.castView(view, R.id.website_text, "field 'websiteText'");
    view = finder.findRequiredView(source, R.id.location_icon_arrow, "field 'locationIconArrow'");
    target.locationIconArrow = finder.castView(view, R.id.location_icon_arrow, "field 'locationIconArrow'");
    view = finder.findRequiredView(source, R.id.local_date_timezone, "field 'localDateTimezone'");
    target.localDateTimezone = finder.castView(view, R.id.local_date_timezone, "field 'localDateTimezone'");
    view = finder.findRequiredView(source, R.id.remote_timezone_date, "field 'remoteTimezoneDate'");
    target.remoteTimezoneDate = finder.castView(view, R.id.remote_timezone_date, "field 'remoteTimezoneDate'");
    // location_container and back_button get only listeners and no field, which is why unbind has
    // nothing to clear for them.
    view = finder.findRequiredView(source, R.id.location_container, "method 'onLocationClick'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onLocationClick();
        }
      });
    view = finder.findRequiredView(source, R.id.back_button, "method 'onBackClicked'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(
          View p0
        ) {
          target.onBackClicked(p0);
        }
      });
  }

  /**
   * Dropping these references stops the fragment from keeping the views reachable after its view
   * hierarchy is gone. The click listeners set in bind stay on the views themselves. After this
   * call, any handler or refresh that touches these fields would hit null.
   */
  @Override public void unbind(T target) {
    // The base unbind runs first, in the same order as bind.
    super.unbind(target);

    target.title = null;
    target.toolbarTitle = null;
    target.time = null;
    target.date = null;
    target.location = null;
    target.progress = null;
    target.addToScheduleButton = null;
    target.removeFromScheduleButton = null;
    target.descriptionContainer = null;
    target.description = null;
    target.participantsTitle = null;
    target.descriptionShowMore = null;
    target.trackName = null;
    target.trackContainer = null;
    target.tagsContainer = null;
    target.speakersContainer = null;
    target.speakersPanel = null;
    target.trackIcon = null;
    target.timeIcon = null;
    target.locationIcon = null;
    target.arrowIcon = null;
    target.scrollView = null;
    target.placesLeftContainer = null;
    target.placesLeftIconText = null;
    target.placesLeftText = null;
    target.websiteContainer = null;
    target.websiteIcon = null;
    target.websiteText = null;
    target.locationIconArrow = null;
    target.localDateTimezone = null;
    target.remoteTimezoneDate = null;
  }
}
