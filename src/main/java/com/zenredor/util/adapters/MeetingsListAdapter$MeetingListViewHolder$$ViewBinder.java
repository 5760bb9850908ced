/*
 * Looks up each view the meeting row holder needs from the source view by resource id, casts it to
 * the holder field's declared type and stores it on the holder. It also attaches click listeners
 * that forward taps to the holder's add-to-schedule, skip and three rating methods. Every lookup
 * is required, so a layout lacking any of these ids makes bind throw instead of leaving a null
 * field. bind must run before the holder's fields are used. unbind later clears every field bind
 * set, but it leaves the listeners on the views.
 */
package com.zenredor.util.adapters;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;

/**
 * Works for any T bounded by the meeting row holder, since every field and handler is reached
 * through that bound.
 */
public class MeetingsListAdapter$MeetingListViewHolder$$ViewBinder<T extends MeetingsListAdapter.MeetingListViewHolder> implements ButterKnife.ViewBinder<T> {
  /**
   * Runs the lookups in order on the one source view. The single view variable is reused for each
   * id, so each listener must be attached before the next lookup overwrites it.
   */
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView throws, quoting the description string, when the id is missing from source.
    // castView then checks the found view against the field's declared type, for example TextView
    // for header.
    view = finder.findRequiredView(source, R.id.meeting_header_tv, "field 'header'");
    target.header = finder.castView(view, R.id.meeting_header_tv, "field 'header'");
    view = finder.findRequiredView(source, R.id.meeting_time_tv, "field 'time'");
    target.time = finder.castView(view, R.id.meeting_time_tv, "field 'time'");
    view = finder.findRequiredView(source, R.id.meeting_location_tv, "field 'location'");
    target.location = finder.castView(view, R.id.meeting_location_tv, "field 'location'");
    view = finder.findRequiredView(source, R.id.meeting_date_header_text_tv, "field 'dateHeader'");
    target.dateHeader = finder.castView(view, R.id.meeting_date_header_text_tv, "field 'dateHeader'");
    view = finder.findRequiredView(source, R.id.pending_badge, "field 'pendingBadge'");
    target.pendingBadge = finder.castView(view, R.id.pending_badge, "field 'pendingBadge'");
    view = finder.findRequiredView(source, R.id.meeting_date_header_ll, "field 'dateHeaderContainer'");
    target.dateHeaderContainer = finder.castView(view, R.id.meeting_date_header_ll, "field 'dateHeaderContainer'");
    view = finder.findRequiredView(source, R.id.meeting_information_ll, "field 'meetingInformationContainer'");
    target.meetingInformationContainer = finder.castView(view, R.id.meeting_information_ll, "field 'meetingInformationContainer'");
    view = finder.findRequiredView(source, R.id.buttons_container, "field 'buttonsContainer'");
    target.buttonsContainer = finder.castView(view, R.id.buttons_container, "field 'buttonsContainer'");
    view = finder.findRequiredView(source, R.id.meeting_accept_button, "field 'acceptButton'");
    target.acceptButton = finder.castView(view, R.id.meeting_accept_button, "field 'acceptButton'");
    view = finder.findRequiredView(source, R.id.meeting_reschedule_button, "field 'rescheduleButton'");
    target.rescheduleButton = finder.castView(view, R.id.meeting_reschedule_button, "field 'rescheduleButton'");
    view = finder.findRequiredView(source, R.id.meeting_cancel_button, "field 'cancelButton'");
    target.cancelButton = finder.castView(view, R.id.meeting_cancel_button, "field 'cancelButton'");
    // divider, colorDivider, ratingButtonsContainer, arrow and recommendedButtonsContainer are
    // plain View fields, so the found view is stored without a cast.
    view = finder.findRequiredView(source, R.id.divider, "field 'divider'");
    target.divider = view;
    view = finder.findRequiredView(source, R.id.color_divider, "field 'colorDivider'");
    target.colorDivider = view;
    view = finder.findRequiredView(source, R.id.rating_buttons_container, "field 'ratingButtonsContainer'");
    target.ratingButtonsContainer = view;
    view = finder.findRequiredView(source, R.id.sent_status_icon, "field 'sentStatusIcon'");
    target.sentStatusIcon = finder.castView(view, R.id.sent_status_icon, "field 'sentStatusIcon'");
    view = finder.findRequiredView(source, R.id.arrow, "field 'arrow'");
    target.arrow = view;
    view = finder.findRequiredView(source, R.id.recommended_badge, "field 'recommendedBadge'");
    target.recommendedBadge = finder.castView(view, R.id.recommended_badge, "field 'recommendedBadge'");
    // This id backs both a field and a click handler, so the description names both, and the
    // listener goes on the same view that was just cast.
    view = finder.findRequiredView(source, R.id.recommended_add_to_schedule_button, "field 'recommendedAddToscheduleButton' and method 'onAddToScheduleClick'");
    target.recommendedAddToscheduleButton = finder.castView(view, R.id.recommended_add_to_schedule_button, "field 'recommendedAddToscheduleButton'");
    // DebouncingOnClickListener ignores taps that follow one another too closely, so a quick burst
    // of taps reaches the handler once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        // The holder's handler works on its own meeting field, so it acts on whichever item was
        // bound to that holder most recently.
        target.onAddToScheduleClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recommended_skip_button, "field 'recommendedSkipButton' and method 'onSkipClick'");
    target.recommendedSkipButton = finder.castView(view, R.id.recommended_skip_button, "field 'recommendedSkipButton'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onSkipClick();
      }
    });
    view = finder.findRequiredView(source, R.id.recommended_buttons_container, "field 'recommendedButtonsContainer'");
    target.recommendedButtonsContainer = view;
    view = finder.findRequiredView(source, R.id.live_badge_text, "field 'liveBadge'");
    target.liveBadge = finder.castView(view, R.id.live_badge_text, "field 'liveBadge'");
    view = finder.findRequiredView(source, R.id.virtual_meeting_badge, "field 'virtualMeetingBadge'");
    target.virtualMeetingBadge = finder.castView(view, R.id.virtual_meeting_badge, "field 'virtualMeetingBadge'");
    // The three rating buttons are looked up only to attach listeners. No field keeps them, so
    // unbind has nothing to clear for them.
    view = finder.findRequiredView(source, R.id.rating_button_good, "method 'onRatingLikeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onRatingLikeClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rating_button_no_meeting, "method 'onRatingNoMeetingClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onRatingNoMeetingClick();
      }
    });
    view = finder.findRequiredView(source, R.id.rating_button_bad, "method 'onRatingDislikeClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(
        View clicked
      ) {
        target.onRatingDislikeClick();
      }
    });
  }

  /**
   * Nulls each of the fields bind assigned, so the holder no longer references the views. The
   * click listeners set in bind stay on the views and still point at target.
   */
  @Override public void unbind(T target) {
    target.header = null;
    target.time = null;
    target.location = null;
    target.dateHeader = null;
    target.pendingBadge = null;
    target.dateHeaderContainer = null;
    target.meetingInformationContainer = null;
    target.buttonsContainer = null;
    target.acceptButton = null;
    target.rescheduleButton = null;
    target.cancelButton = null;
    target.divider = null;
    target.colorDivider = null;
    target.ratingButtonsContainer = null;
    target.sentStatusIcon = null;
    target.arrow = null;
    target.recommendedBadge = null;
    target.recommendedAddToscheduleButton = null;
    target.recommendedSkipButton = null;
    target.recommendedButtonsContainer = null;
    target.liveBadge = null;
    target.virtualMeetingBadge = null;
  }
}
