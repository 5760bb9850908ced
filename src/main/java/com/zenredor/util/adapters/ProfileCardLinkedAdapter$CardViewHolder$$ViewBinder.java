/*
 * Connects each view field of ProfileCardLinkedAdapter.CardViewHolder to the view with the
 * matching R.id in the inflated card layout, and later cuts those links. bind looks up every id
 * through the ButterKnife Finder, casts the result to the field's declared type and assigns it
 * straight onto the target. Two ids also receive debouncing click listeners that call back into
 * the holder's onInterestedStatusClick and onMapClick. unbind sets the same fields back to null,
 * so it only makes sense after bind, and reads of those fields return null from then on.
 * CardViewHolder reaches bind through ButterKnife.bind(this, view) in its constructor.
 */
package com.zenredor.util.adapters;

import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.zenredor.R;
import com.zenredor.menu.swipe.SwipeScrollView;

/**
 * T is bounded by CardViewHolder so the binder can write the holder's fields directly. This works
 * because those fields are public. Renaming or hiding one of them in the holder means the matching
 * lines here and in unbind must change too.
 */
public class ProfileCardLinkedAdapter$CardViewHolder$$ViewBinder<T extends ProfileCardLinkedAdapter.CardViewHolder> implements ButterKnife.ViewBinder<T> {
  @Override public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    // Scratch variable for the two ids that need a click listener as well as, or instead of, a
    // field cast. It is reassigned before each use.
    View view;
    // castView narrows the found View to the field's type, ImageView here, inferred from the
    // assignment. It throws with the same description if the layout element has a different class,
    // for example if card_image_iv were changed to a TextView.
    target.cardImage = finder.castView((View) finder.findRequiredView(source, R.id.card_image_iv, "field 'cardImage'"), R.id.card_image_iv, "field 'cardImage'");
    target.cardLl = finder.castView((View) finder.findRequiredView(source, R.id.card_ll, "field 'cardLl'"), R.id.card_ll, "field 'cardLl'");
    target.cardNameTv = finder.castView((View) finder.findRequiredView(source, R.id.card_name_tv, "field 'cardNameTv'"), R.id.card_name_tv, "field 'cardNameTv'");
    target.cardLocation = finder.castView((View) finder.findRequiredView(source, R.id.card_location_tv, "field 'cardLocation'"), R.id.card_location_tv, "field 'cardLocation'");
    target.thingType = finder.castView((View) finder.findRequiredView(source, R.id.card_thing_type, "field 'thingType'"), R.id.card_thing_type, "field 'thingType'");
    target.cardBooth = finder.castView((View) finder.findRequiredView(source, R.id.card_booth, "field 'cardBooth'"), R.id.card_booth, "field 'cardBooth'");
    // Fields declared as plain View need no narrowing, so the found view is assigned with a plain
    // cast and castView is skipped.
    target.cardBoothDivider = (View) finder.findRequiredView(source, R.id.booth_divider, "field 'cardBoothDivider'");
    target.cardHeadlineTv = finder.castView((View) finder.findRequiredView(source, R.id.card_headline_tv, "field 'cardHeadlineTv'"), R.id.card_headline_tv, "field 'cardHeadlineTv'");
    target.profileSaveHeadlineTv = finder.castView((View) finder.findRequiredView(source, R.id.profile_save_headline_tv, "field 'profileSaveHeadlineTv'"), R.id.profile_save_headline_tv, "field 'profileSaveHeadlineTv'");
    target.representsContainerLayoutLl = finder.castView((View) finder.findRequiredView(source, R.id.represents_container_layout_ll, "field 'representsContainerLayoutLl'"), R.id.represents_container_layout_ll, "field 'representsContainerLayoutLl'");
    target.cardFullSummaryTv = finder.castView((View) finder.findRequiredView(source, R.id.card_full_summary_tv, "field 'cardFullSummaryTv'"), R.id.card_full_summary_tv, "field 'cardFullSummaryTv'");
    target.cardSummaryLl = finder.castView((View) finder.findRequiredView(source, R.id.card_summary_ll, "field 'cardSummaryLl'"), R.id.card_summary_ll, "field 'cardSummaryLl'");
    target.cardSummaryHeaderTv = finder.castView((View) finder.findRequiredView(source, R.id.card_summary_header_tv, "field 'cardSummaryHeaderTv'"), R.id.card_summary_header_tv, "field 'cardSummaryHeaderTv'");
    target.rtmContainerLayoutLl = finder.castView((View) finder.findRequiredView(source, R.id.rtm_container_layout_ll, "field 'rtmContainerLayoutLl'"), R.id.rtm_container_layout_ll, "field 'rtmContainerLayoutLl'");
    target.extraInfoLayoutTv = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_layout_tv, "field 'extraInfoLayoutTv'"), R.id.extra_info_layout_tv, "field 'extraInfoLayoutTv'");
    target.extraInfoWebsiteTv = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_website_tv, "field 'extraInfoWebsiteTv'"), R.id.extra_info_website_tv, "field 'extraInfoWebsiteTv'");
    target.extraInfoWebsiteFl = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_website_fl, "field 'extraInfoWebsiteFl'"), R.id.extra_info_website_fl, "field 'extraInfoWebsiteFl'");
    target.extraInfoTwitterTv = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_twitter_tv, "field 'extraInfoTwitterTv'"), R.id.extra_info_twitter_tv, "field 'extraInfoTwitterTv'");
    target.extraInfoTwitterFl = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_twitter_fl, "field 'extraInfoTwitterFl'"), R.id.extra_info_twitter_fl, "field 'extraInfoTwitterFl'");
    target.extraInfoFacebookTv = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_facebook_tv, "field 'extraInfoFacebookTv'"), R.id.extra_info_facebook_tv, "field 'extraInfoFacebookTv'");
    target.extraInfoFacebookFl = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_facebook_fl, "field 'extraInfoFacebookFl'"), R.id.extra_info_facebook_fl, "field 'extraInfoFacebookFl'");
    target.extraInfoLinkedinTv = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_linkedin_tv, "field 'extraInfoLinkedinTv'"), R.id.extra_info_linkedin_tv, "field 'extraInfoLinkedinTv'");
    target.extraInfoLinkedinFl = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_linkedin_fl, "field 'extraInfoLinkedinFl'"), R.id.extra_info_linkedin_fl, "field 'extraInfoLinkedinFl'");
    target.extraInfoContainerLayoutLl = finder.castView((View) finder.findRequiredView(source, R.id.extra_info_container_layout_ll, "field 'extraInfoContainerLayoutLl'"), R.id.extra_info_container_layout_ll, "field 'extraInfoContainerLayoutLl'");
    // The skip and interested buttons get no listener here; the adapter's initCard assigns their
    // click listeners on every bind instead.
    target.cardSkipButton = finder.castView((View) finder.findRequiredView(source, R.id.card_skip_button, "field 'cardSkipButton'"), R.id.card_skip_button, "field 'cardSkipButton'");
    target.cardInterestedButton = finder.castView((View) finder.findRequiredView(source, R.id.card_interested_button, "field 'cardInterestedButton'"), R.id.card_interested_button, "field 'cardInterestedButton'");
    target.swipeActionButtonsContainer = finder.castView((View) finder.findRequiredView(source, R.id.card_buttons_main_ll, "field 'swipeActionButtonsContainer'"), R.id.card_buttons_main_ll, "field 'swipeActionButtonsContainer'");
    target.swipeActionStatusContainer = finder.castView((View) finder.findRequiredView(source, R.id.interested_status_container, "field 'swipeActionStatusContainer'"), R.id.interested_status_container, "field 'swipeActionStatusContainer'");
    // One lookup serves both a field and a method, so the description names both. A missing
    // interested_status_button fails for the field and the handler together.
    view = (View) finder.findRequiredView(source, R.id.interested_status_button, "field 'connectionStatusButton' and method 'onInterestedStatusClick'");
    target.connectionStatusButton = finder.castView(view, R.id.interested_status_button, "field 'connectionStatusButton'");
    // The anonymous listener captures the final target, so a click always reaches the holder bound
    // here, and onInterestedStatusClick reads that holder's state at click time. ButterKnife's
    // debouncing listener drops a repeat click that arrives before its posted re-enable has run,
    // so a quick double tap opens one dialog rather than two.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        target.onInterestedStatusClick();
      }
    });
    // The overlay text views and frames are only located here. The adapter gives them their text,
    // fonts and tint once per freshly inflated card.
    target.layoutCardSkillsOverlaySkipTv = finder.castView((View) finder.findRequiredView(source, R.id.layout_card_skills_overlay_skip_tv, "field 'layoutCardSkillsOverlaySkipTv'"), R.id.layout_card_skills_overlay_skip_tv, "field 'layoutCardSkillsOverlaySkipTv'");
    target.layoutCardSkillsOverlayLaterFl = finder.castView((View) finder.findRequiredView(source, R.id.layout_card_skills_overlay_later_fl, "field 'layoutCardSkillsOverlayLaterFl'"), R.id.layout_card_skills_overlay_later_fl, "field 'layoutCardSkillsOverlayLaterFl'");
    target.layoutCardSkillsOverlayInterestedTv = finder.castView((View) finder.findRequiredView(source, R.id.layout_card_skills_overlay_interested_tv, "field 'layoutCardSkillsOverlayInterestedTv'"), R.id.layout_card_skills_overlay_interested_tv, "field 'layoutCardSkillsOverlayInterestedTv'");
    target.layoutCardSkillsOverlayInterestedFl = finder.castView((View) finder.findRequiredView(source, R.id.layout_card_skills_overlay_interested_fl, "field 'layoutCardSkillsOverlayInterestedFl'"), R.id.layout_card_skills_overlay_interested_fl, "field 'layoutCardSkillsOverlayInterestedFl'");
    // cardView is the CardView whose margins and elevation the adapter changes per position in
    // getView.
    target.cardView = finder.castView((View) finder.findRequiredView(source, R.id.card_view, "field 'cardView'"), R.id.card_view, "field 'cardView'");
    target.rtmSeperatorView = (View) finder.findRequiredView(source, R.id.rtm_container_seperator_v, "field 'rtmSeperatorView'");
    target.representsSeperatorView = (View) finder.findRequiredView(source, R.id.represents_container_seperator_v, "field 'representsSeperatorView'");
    target.summarySeperatorView = (View) finder.findRequiredView(source, R.id.card_summary_view, "field 'summarySeperatorView'");
    target.cardRequestMeetingBtn = finder.castView((View) finder.findRequiredView(source, R.id.card_request_meeting_btn, "field 'cardRequestMeetingBtn'"), R.id.card_request_meeting_btn, "field 'cardRequestMeetingBtn'");
    target.mMeetingFl = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_layout_fl, "field 'mMeetingFl'"), R.id.profile_meeting_layout_fl, "field 'mMeetingFl'");
    target.mMeetingHeaderTv = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_header_tv, "field 'mMeetingHeaderTv'"), R.id.profile_meeting_header_tv, "field 'mMeetingHeaderTv'");
    target.mMeetingDateTv = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_date_tv, "field 'mMeetingDateTv'"), R.id.profile_meeting_date_tv, "field 'mMeetingDateTv'");
    target.mMeetingTimeTv = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_time_tv, "field 'mMeetingTimeTv'"), R.id.profile_meeting_time_tv, "field 'mMeetingTimeTv'");
    target.mMeetingLocationTv = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_location_tv, "field 'mMeetingLocationTv'"), R.id.profile_meeting_location_tv, "field 'mMeetingLocationTv'");
    target.mMeetingCommentTv = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_comment_tv, "field 'mMeetingCommentTv'"), R.id.profile_meeting_comment_tv, "field 'mMeetingCommentTv'");
    target.mMeetingPositiveButton = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_right_btn, "field 'mMeetingPositiveButton'"), R.id.profile_meeting_right_btn, "field 'mMeetingPositiveButton'");
    target.mMeetingNegativeButton = finder.castView((View) finder.findRequiredView(source, R.id.profile_meeting_left_btn, "field 'mMeetingNegativeButton'"), R.id.profile_meeting_left_btn, "field 'mMeetingNegativeButton'");
    target.cardIconsMeetBtn = finder.castView((View) finder.findRequiredView(source, R.id.card_icons_meet_btn, "field 'cardIconsMeetBtn'"), R.id.card_icons_meet_btn, "field 'cardIconsMeetBtn'");
    // The icon row container. setConnectionUI checks this field for null before using it, and it
    // is null only before bind or after unbind.
    target.cardIconsContainer = finder.castView((View) finder.findRequiredView(source, R.id.card_icons_ll, "field 'cardIconsContainer'"), R.id.card_icons_ll, "field 'cardIconsContainer'");
    target.cardIconsMoreBtn = finder.castView((View) finder.findRequiredView(source, R.id.card_icons_more_btn, "field 'cardIconsMoreBtn'"), R.id.card_icons_more_btn, "field 'cardIconsMoreBtn'");
    target.cardIconsMessageBtn = finder.castView((View) finder.findRequiredView(source, R.id.card_icons_message_btn, "field 'cardIconsMessageBtn'"), R.id.card_icons_message_btn, "field 'cardIconsMessageBtn'");
    target.cardIconsLinkedinBtn = finder.castView((View) finder.findRequiredView(source, R.id.card_icons_linkedin_btn, "field 'cardIconsLinkedinBtn'"), R.id.card_icons_linkedin_btn, "field 'cardIconsLinkedinBtn'");
    target.badgeFeatured = finder.castView((View) finder.findRequiredView(source, R.id.badge_featured, "field 'badgeFeatured'"), R.id.badge_featured, "field 'badgeFeatured'");
    // SwipeScrollView is an app class; castView fails if the layout's card_swipe_scrollview
    // element is of another class.
    target.swipeScrollView = finder.castView((View) finder.findRequiredView(source, R.id.card_swipe_scrollview, "field 'swipeScrollView'"), R.id.card_swipe_scrollview, "field 'swipeScrollView'");
    target.speakerSessionsTopContainer = (View) finder.findRequiredView(source, R.id.speaker_sessions_top_container, "field 'speakerSessionsTopContainer'");
    target.speakerSessionsContainer = finder.castView((View) finder.findRequiredView(source, R.id.speaker_sessions_container, "field 'speakerSessionsContainer'"), R.id.speaker_sessions_container, "field 'speakerSessionsContainer'");
    target.speakerSessionsTitle = finder.castView((View) finder.findRequiredView(source, R.id.speaker_sessions_title, "field 'speakerSessionsTitle'"), R.id.speaker_sessions_title, "field 'speakerSessionsTitle'");
    target.linksTitle = finder.castView((View) finder.findRequiredView(source, R.id.view_on_map_title, "field 'linksTitle'"), R.id.view_on_map_title, "field 'linksTitle'");
    target.linksTopContainer = (View) finder.findRequiredView(source, R.id.view_on_map_top_container, "field 'linksTopContainer'");
    target.viewOnMapText = finder.castView((View) finder.findRequiredView(source, R.id.view_on_map_text, "field 'viewOnMapText'"), R.id.view_on_map_text, "field 'viewOnMapText'");
    // progress is the third view of the swipe area. The adapter toggles it against
    // swipeActionButtonsContainer and swipeActionStatusContainer.
    target.progress = (View) finder.findRequiredView(source, R.id.progress_container, "field 'progress'");
    // This container is bound only for its click, so no field keeps it and the description
    // mentions the method alone.
    view = (View) finder.findRequiredView(source, R.id.view_on_map_item_container, "method 'onMapClick'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View p0) {
        // onMapClick reads boundUser when tapped. The map therefore opens for whichever user the
        // holder was most recently bound to, not the one bound when this listener was attached.
        target.onMapClick();
      }
    });
  }

  /**
   * Nulls exactly the fields assigned in bind, in the same order, so any field added to bind needs
   * a line here too. The click listeners attached in bind stay on their views and keep a reference
   * to target.
   */
  @Override public void unbind(T target) {
    target.cardImage = null;
    target.cardLl = null;
    target.cardNameTv = null;
    target.cardLocation = null;
    target.thingType = null;
    target.cardBooth = null;
    target.cardBoothDivider = null;
    target.cardHeadlineTv = null;
    target.profileSaveHeadlineTv = null;
    target.representsContainerLayoutLl = null;
    target.cardFullSummaryTv = null;
    target.cardSummaryLl = null;
    target.cardSummaryHeaderTv = null;
    target.rtmContainerLayoutLl = null;
    target.extraInfoLayoutTv = null;
    target.extraInfoWebsiteTv = null;
    target.extraInfoWebsiteFl = null;
    target.extraInfoTwitterTv = null;
    target.extraInfoTwitterFl = null;
    target.extraInfoFacebookTv = null;
    target.extraInfoFacebookFl = null;
    target.extraInfoLinkedinTv = null;
    target.extraInfoLinkedinFl = null;
    target.extraInfoContainerLayoutLl = null;
    target.cardSkipButton = null;
    target.cardInterestedButton = null;
    target.swipeActionButtonsContainer = null;
    target.swipeActionStatusContainer = null;
    // connectionStatusButton is nulled like the rest, but the view behind it keeps its listener.
    // If tapped, that listener still calls onInterestedStatusClick on this target.
    target.connectionStatusButton = null;
    target.layoutCardSkillsOverlaySkipTv = null;
    target.layoutCardSkillsOverlayLaterFl = null;
    target.layoutCardSkillsOverlayInterestedTv = null;
    target.layoutCardSkillsOverlayInterestedFl = null;
    target.cardView = null;
    target.rtmSeperatorView = null;
    target.representsSeperatorView = null;
    target.summarySeperatorView = null;
    target.cardRequestMeetingBtn = null;
    target.mMeetingFl = null;
    target.mMeetingHeaderTv = null;
    target.mMeetingDateTv = null;
    target.mMeetingTimeTv = null;
    target.mMeetingLocationTv = null;
    target.mMeetingCommentTv = null;
    target.mMeetingPositiveButton = null;
    target.mMeetingNegativeButton = null;
    target.cardIconsMeetBtn = null;
    target.cardIconsContainer = null;
    target.cardIconsMoreBtn = null;
    target.cardIconsMessageBtn = null;
    target.cardIconsLinkedinBtn = null;
    target.badgeFeatured = null;
    target.swipeScrollView = null;
    target.speakerSessionsTopContainer = null;
    target.speakerSessionsContainer = null;
    target.speakerSessionsTitle = null;
    target.linksTitle = null;
    target.linksTopContainer = null;
    target.viewOnMapText = null;
    // After this point, initCard or any adapter helper that dereferences these fields on this
    // holder would hit null.
    target.progress = null;
  }
}
