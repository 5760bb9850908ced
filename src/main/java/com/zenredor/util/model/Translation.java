/*
 * Holds the app's display texts for one language in two forms that are independent at runtime:
 * public String fields, each bound by a Gson SerializedName annotation to one key of the
 * translation JSON, and a key-to-text map set through setTranslationMap and read by getString.
 * Gson fills the fields by reflection, so a key absent from the file leaves its field null, and no
 * field falls back to another field or to the map. Code that reads a field directly must allow for
 * null, while code that needs a key with no field here goes through getString.
 */
package com.zenredor.util.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

/**
 * The app's texts in the current language, made by Parser.parseTranslation from the translation
 * file: each field is filled from the file's key in its SerializedName, and every text of the
 * file stays in the map that getString reads (keys that the app config names).
 */
public class Translation implements Serializable {

    /**
     * Gson matches the annotation's key exactly against the file, so renaming the Java field is
     * harmless, while editing the quoted string changes which text fills it.
     */
    @SerializedName("about_about_us_body")
    public String aboutAboutUsBody;
    @SerializedName("about_about_us_header")
    public String aboutAboutUsHeader;
    @SerializedName("about_legal_body")
    public String aboutLegalBody;
    @SerializedName("about_legal_header")
    public String aboutLegalHeader;
    /**
     * Field names mostly follow the key in camel case, with each underscore dropped and the next
     * letter capitalised, so "all_events_timezone_label" gives allEventsTimezoneLabel; several
     * fields below break this pattern, so search by the quoted key rather than by a converted
     * name.
     */
    @SerializedName("all_events_timezone_label")
    public String allEventsTimezoneLabel;
    @SerializedName("apptour_done")
    public String apptourDone;
    @SerializedName("apptour_next")
    public String apptourNext;
    @SerializedName("apptour_search_hint")
    public String apptourSearchHint;
    @SerializedName("apptour_skip")
    public String apptourSkip;
    /**
     * A new field needs a key that no other annotation here already uses, since Gson rejects a
     * class that declares two fields under one JSON name and parsing then fails for every text.
     */
    @SerializedName("attendee_list_title")
    public String attendeeListTitle;
    @SerializedName("awaiting_response_text")
    public String awaitingResponseText;
    /**
     * Every field is public and non-final, so any code can overwrite it after parsing; such a
     * write never reaches translationMap, so getString("card_links") still returns the text the
     * map was given.
     */
    @SerializedName("card_links")
    public String cardLinks;
    @SerializedName("card_view_on_map")
    public String cardViewOnMap;
    @SerializedName("chat_interested_description")
    public String chatInterestedDescription;
    @SerializedName("chat_interested_handshake")
    public String chatInterestedHandshake;
    @SerializedName("chat_interested_skip")
    public String chatInterestedSkip;
    @SerializedName("chat_interested_title")
    public String chatInterestedTitle;
    @SerializedName("chat_list_search_hint")
    public String chatListSearchHint;
    @SerializedName("communities_alert_cancel")
    public String communitiesAlertCancel;
    /**
     * "communities_communities_join_button_join" and the "_joined" key below are separate entries,
     * so a file holding only one of them leaves the other field null.
     */
    @SerializedName("communities_communities_join_button_join")
    public String communitiesCommunitiesJoinButtonJoin;
    @SerializedName("communities_communities_join_button_joined")
    public String communitiesCommunitiesJoinButtonJoined;
    @SerializedName("communities_communities_my_communities_section_header")
    public String communitiesCommunitiesMyCommunitiesSectionHeader;
    @SerializedName("communities_communities_recommended_section_header")
    public String communitiesCommunitiesRecommendedSectionHeader;
    @SerializedName("communities_communities_swipe_button")
    public String communitiesCommunitiesSwipeButton;
    @SerializedName("communities_communities_swiping_button")
    public String communitiesCommunitiesSwipingButton;
    @SerializedName("communities_communities_title")
    public String communitiesCommunitiesTitle;
    @SerializedName("communities_confirm_unjoin_confirm_button")
    public String communitiesConfirmUnjoinConfirmButton;
    @SerializedName("communities_confirm_unjoin_title")
    public String communitiesConfirmUnjoinTitle;
    @SerializedName("communities_invite_network")
    public String communitiesInviteNetwork;
    @SerializedName("communities_invite_network_message")
    public String communitiesInviteNetworkMessage;
    @SerializedName("communities_new_community_share_facebook_messenger")
    public String communitiesNewCommunityShareFacebookMessenger;
    /**
     * The popup keys are read one by one; "communities_popup_discover" and
     * "communities_popup_joined" share a prefix, but each field takes only its own key.
     */
    @SerializedName("communities_popup_discover")
    public String communitiesPopupDiscover;
    @SerializedName("communities_popup_joined")
    public String communitiesPopupJoined;
    @SerializedName("communities_popup_search_bar_placeholder")
    public String communitiesPopupSearchBarPlaceholder;
    @SerializedName("communities_search_none_found")
    public String communitiesSearchNoneFound;
    @SerializedName("communities_share_community_facebook_messenger_error")
    public String communitiesShareCommunityFacebookMessengerError;
    @SerializedName("communities_share_community_gmail_body_public")
    public String communitiesShareCommunityGmailBodyPublic;
    @SerializedName("communities_share_community_link")
    public String communitiesShareCommunityLink;
    @SerializedName("communities_share_community_private_subject")
    public String communitiesShareCommunityPrivateSubject;
    @SerializedName("communities_share_community_public_subject")
    public String communitiesShareCommunityPublicSubject;
    @SerializedName("communities_share_supported_community_social_text")
    public String communitiesShareSupportedCommunitySocialText;
    @SerializedName("communities_support_popup_message")
    public String communitiesSupportPopupMessage;
    @SerializedName("communities_support_popup_no_button")
    public String communitiesSupportPopupNoButton;
    @SerializedName("communities_support_popup_support_button")
    public String communitiesSupportPopupSupportButton;
    @SerializedName("communities_support_popup_title")
    public String communitiesSupportPopupTitle;
    @SerializedName("communities_swipe_left_overlay")
    public String communitiesSwipeLeftOverlay;
    @SerializedName("communities_swipe_right_overlay")
    public String communitiesSwipeRightOverlay;
    /**
     * Key and field both use the spelling "communitiy", so a search for "community" will not find
     * this entry, and the annotation must keep that spelling to match the file.
     */
    @SerializedName("communitiy_no_cards_switch")
    public String communitiyNoCardsSwitch;
    @SerializedName("community_create_popup_confirm_description")
    public String communityCreatePopupConfirmDescription;
    @SerializedName("community_create_popup_confirm_title")
    public String communityCreatePopupConfirmTitle;
    @SerializedName("community_details_action_sheet_leave_community")
    public String communityDetailsActionSheetLeaveCommunity;
    @SerializedName("community_details_connections_title")
    public String communityDetailsConnectionsTitle;
    @SerializedName("community_details_deactivate_alert_confirmation")
    public String communityDetailsDeactivateAlertConfirmation;
    @SerializedName("community_details_deactivate_alert_title")
    public String communityDetailsDeactivateAlertTitle;
    @SerializedName("community_details_deactivate_community")
    public String communityDetailsDeactivateCommunity;
    @SerializedName("community_details_description_header")
    public String communityDetailsDescriptionHeader;
    @SerializedName("community_details_description_placeholder")
    public String communityDetailsDescriptionPlaceholder;
    @SerializedName("community_details_footer_button_join")
    public String communityDetailsFooterButtonJoin;
    @SerializedName("community_details_footer_button_meet_members")
    public String communityDetailsFooterButtonMeetMembers;
    @SerializedName("community_details_footer_button_swipe")
    public String communityDetailsFooterButtonSwipe;
    @SerializedName("community_details_leader_header")
    public String communityDetailsLeaderHeader;
    @SerializedName("community_profile_reference_code_title")
    public String communityProfileReferenceCodeTitle;
    @SerializedName("community_profile_reference_code_toggle_hide")
    public String communityProfileReferenceCodeToggleHide;
    @SerializedName("community_profile_reference_code_toggle_show")
    public String communityProfileReferenceCodeToggleShow;
    @SerializedName("community_referral_dialog_message")
    public String communityReferralDialogMessage;
    @SerializedName("connection_back")
    public String connectionBack;
    @SerializedName("connection_error")
    public String connectionError;
    @SerializedName("connection_error_retry")
    public String connectionErrorRetry;
    /**
     * A trailing digit in the key stays in the field name, so "connection_error_screen_text1"
     * gives connectionErrorScreenText1, and text1 and text2 are two unrelated fields.
     */
    @SerializedName("connection_error_screen_text1")
    public String connectionErrorScreenText1;
    @SerializedName("connection_error_screen_text2")
    public String connectionErrorScreenText2;
    @SerializedName("connection_error_title")
    public String connectionErrorTitle;
    @SerializedName("connection_status_connected")
    public String connectionStatusConnected;
    @SerializedName("connection_status_interested")
    public String connectionStatusInterested;
    @SerializedName("connection_status_skipped")
    public String connectionStatusSkipped;
    /**
     * "linked_in" follows the camel-case rule word by word, giving the "LinkedIn" in
     * conversationConnectOnLinkedIn; loginSignInLinkedIn and the whitelabel field near the end are
     * formed the same way.
     */
    @SerializedName("conversation_connect_on_linked_in")
    public String conversationConnectOnLinkedIn;
    @SerializedName("conversation_title")
    public String conversationTitle;
    @SerializedName("data_consent_form_accept")
    public String dataConsentFormAccept;
    @SerializedName("data_consent_form_decline")
    public String dataConsentFormDecline;
    @SerializedName("data_consent_form_text")
    public String dataConsentFormText;
    @SerializedName("data_consent_form_title")
    public String dataConsentFormTitle;
    @SerializedName("edit_community_website")
    public String editCommunityWebsite;
    @SerializedName("edit_profile_add_matches_hint")
    public String editProfileAddMatchesHint;
    @SerializedName("edit_profile_add_matches_title")
    public String editProfileAddMatchesTitle;
    @SerializedName("edit_profile_add_subjects_hint")
    public String editProfileAddSubjectsHint;
    @SerializedName("edit_profile_add_subjects_title")
    public String editProfileAddSubjectsTitle;
    @SerializedName("edit_profile_basic_info")
    public String editProfileBasicInfo;
    @SerializedName("edit_profile_category_title")
    public String editProfileCategoryTitle;
    @SerializedName("edit_profile_company")
    public String editProfileCompany;
    @SerializedName("edit_profile_confirm_delete_account")
    public String editProfileConfirmDeleteAccount;
    @SerializedName("edit_profile_delete_account")
    public String editProfileDeleteAccount;
    /**
     * Because the class is Serializable and declares no serialVersionUID, Java computes one from
     * the class's members, so adding or removing a field makes Translation objects serialized
     * before the change fail to load.
     */
    @SerializedName("edit_profile_delete_completed")
    public String editProfileDeleteCompleted;
    @SerializedName("edit_profile_first_name_label")
    public String editProfileFirstNameLabel;
    @SerializedName("edit_profile_interested_in")
    public String editProfileInterestedIn;
    @SerializedName("edit_profile_job_company")
    public String editProfileJobCompany;
    @SerializedName("edit_profile_job_title")
    public String editProfileJobTitle;
    @SerializedName("edit_profile_last_name_label")
    public String editProfileLastNameLabel;
    @SerializedName("edit_profile_location")
    public String editProfileLocation;
    @SerializedName("edit_profile_looking_to_meet")
    public String editProfileLookingToMeet;
    @SerializedName("edit_profile_recommendations_header")
    public String editProfileRecommendationsHeader;
    @SerializedName("edit_profile_save_button")
    public String editProfileSaveButton;
    /**
     * An explicit JSON null under this key leaves the field null, exactly as a missing key does,
     * so callers cannot tell the two apart from the field.
     */
    @SerializedName("empty_chat_list_description")
    public String emptyChatListDescription;
    @SerializedName("empty_summary_placeholder")
    public String emptySummaryPlaceholder;
    @SerializedName("error_connection_alert")
    public String errorConnectionAlert;
    @SerializedName("error_connection_alert_text")
    public String errorConnectionAlertText;
    @SerializedName("error_random_error_alert_text")
    public String errorRandomErrorAlertText;
    @SerializedName("error_unknown_error")
    public String errorUnknownError;
    @SerializedName("exhibitor_description")
    public String exhibitorDescription;
    @SerializedName("exhibitor_links")
    public String exhibitorLinks;
    @SerializedName("exhibitor_links_facebook")
    public String exhibitorLinksFacebook;
    @SerializedName("exhibitor_links_linked_in")
    public String exhibitorLinksLinkedIn;
    @SerializedName("exhibitor_links_twitter")
    public String exhibitorLinksTwitter;
    @SerializedName("exhibitor_links_website")
    public String exhibitorLinksWebsite;
    @SerializedName("exhibitor_list_search_for_name")
    public String exhibitorListSearchForName;
    @SerializedName("exhibitor_title")
    public String exhibitorTitle;
    @SerializedName("external_meeting_text")
    public String externalMeetingText;
    @SerializedName("external_meetings_info_text")
    public String externalMeetingsInfoText;
    /**
     * Read as plain text like every other field; no format check is made, so whatever string the
     * file holds under this key is kept as given.
     */
    @SerializedName("feedback_email_address")
    public String feedbackEmailAddress;
    @SerializedName("feedback_email_body_prefill")
    public String feedbackEmailBodyPrefill;
    @SerializedName("feedback_email_subject")
    public String feedbackEmailSubject;
    @SerializedName("filters_clear")
    public String filtersClear;
    /**
     * Despite the leading "get", this is a field filled like the others; Gson sets fields directly
     * and calls no getter, and "whats_app" becomes WhatsApp by the camel-case rule.
     */
    @SerializedName("get_communities_new_community_share_whats_app")
    public String getCommunitiesNewCommunityShareWhatsApp;
    @SerializedName("get_communities_new_community_whats_app_error")
    public String getCommunitiesNewCommunityWhatsAppError;
    @SerializedName("get_communities_share_community_gmail_body_private")
    public String getCommunitiesShareCommunityGmailBodyPrivate;
    @SerializedName("get_communities_share_community_gmail_subject")
    public String getCommunitiesShareCommunityGmailSubject;
    /**
     * The "get_get_" and "get_get_get_" keys are distinct from the "get_communities_" keys above,
     * and each of these fields reads only its own exact key, repeated prefix included.
     */
    @SerializedName("get_get_communities_new_community_gmail_error")
    public String getGetCommunitiesNewCommunityGmailError;
    @SerializedName("get_get_communities_new_community_share_gmail")
    public String getGetCommunitiesNewCommunityShareGmail;
    @SerializedName("get_get_get_communities_new_community_share_text")
    public String getGetGetCommunitiesNewCommunityShareText;
    @SerializedName("grip_error_social_media")
    public String gripErrorSocialMedia;
    @SerializedName("grip_explain_description")
    public String gripExplainDescription;
    @SerializedName("grip_login_code_not_found")
    public String gripLoginCodeNotFound;
    @SerializedName("grip_login_incorrect")
    public String gripLoginIncorrect;
    @SerializedName("grip_login_social_description")
    public String gripLoginSocialDescription;
    @SerializedName("grip_login_social_title")
    public String gripLoginSocialTitle;
    @SerializedName("home_interested")
    public String homeInterested;
    @SerializedName("home_interested_in_you")
    public String homeInterestedInYou;
    @SerializedName("home_recommendations")
    public String homeRecommendations;
    @SerializedName("home_recommendations_header")
    public String homeRecommendationsHeader;
    @SerializedName("home_skipped")
    public String homeSkipped;
    @SerializedName("in_event_timezone_suffix")
    public String inEventTimezoneSuffix;
    /**
     * "list_filters_search_hint" and "list_filters_search_hint_generic" are separate entries; the
     * generic field is not filled from the shorter key when its own key is missing.
     */
    @SerializedName("list_filters_search_hint")
    public String listFiltersSearchHint;
    @SerializedName("list_filters_search_hint_generic")
    public String listFiltersSearchHintGeneric;
    @SerializedName("login_badge_id_retrieve_button")
    public String loginBadgeIdRetrieveButton;
    @SerializedName("login_badge_id_retrieve_header")
    public String loginBadgeIdRetrieveHeader;
    /**
     * "login_badge_id_retrieve_link" and "login_badge_id_retrieve_link_press_here" are independent
     * keys; the longer text is not built from the shorter one.
     */
    @SerializedName("login_badge_id_retrieve_link")
    public String loginBadgeIdRetrieveLink;
    @SerializedName("login_badge_id_retrieve_link_press_here")
    public String loginBadgeIdRetrieveLinkPressHere;
    @SerializedName("login_badge_id_retrieve_success_button")
    public String loginBadgeIdRetrieveSuccessButton;
    @SerializedName("login_badge_id_retrieve_success_header")
    public String loginBadgeIdRetrieveSuccessHeader;
    @SerializedName("login_badge_id_retrieve_success_text")
    public String loginBadgeIdRetrieveSuccessText;
    @SerializedName("login_badge_id_retrieve_text")
    public String loginBadgeIdRetrieveText;
    @SerializedName("login_claim_with_badge_id")
    public String loginClaimWithBadgeId;
    @SerializedName("login_create_account")
    public String loginCreateAccount;
    @SerializedName("login_create_account_below")
    public String loginCreateAccountBelow;
    @SerializedName("login_email_badge_combo_error")
    public String loginEmailBadgeComboError;
    @SerializedName("login_email_magic_link")
    public String loginEmailMagicLink;
    @SerializedName("login_error_general")
    public String loginErrorGeneral;
    @SerializedName("login_forgot_password")
    public String loginForgotPassword;
    /**
     * Only this numbered login instructions key is bound to a field, so any other numbered variant
     * the file holds is reachable only through getString.
     */
    @SerializedName("login_instructions3")
    public String loginInstructions3;
    @SerializedName("login_loading_text")
    public String loginLoadingText;
    @SerializedName("login_password_invalid")
    public String loginPasswordInvalid;
    /**
     * The "sso" part of these keys becomes upper case, giving loginSSOEmail rather than
     * loginSsoEmail, an exception to the camel-case rule.
     */
    @SerializedName("login_sso_email")
    public String loginSSOEmail;
    @SerializedName("login_sso_login_hint")
    public String loginSSOLoginHint;
    @SerializedName("login_sso_password")
    public String loginSSOPassword;
    @SerializedName("login_sign_in_credentials")
    public String loginSignInCredentials;
    @SerializedName("login_sign_in_linked_in")
    public String loginSignInLinkedIn;
    @SerializedName("login_skills_start_swiping_button")
    public String loginSkillsStartSwipingButton;
    @SerializedName("login_with_facebook")
    public String loginWithFacebook;
    @SerializedName("match_congratulations_text")
    public String matchCongratulationsText;
    @SerializedName("match_handshake_msg_fallback")
    public String matchHandshakeMsgFallback;
    @SerializedName("match_keep_swiping_button_title")
    public String matchKeepSwipingButtonTitle;
    @SerializedName("match_mutual_interest_text")
    public String matchMutualInterestText;
    @SerializedName("match_mutual_request_button")
    public String matchMutualRequestButton;
    @SerializedName("match_send_message_button_title")
    public String matchSendMessageButtonTitle;
    /**
     * The singular "meeting_" and plural "meetings_" prefixes are different keys, so a text filed
     * under "meeting_accept_button" would not fill meetingsAcceptButton.
     */
    @SerializedName("meeting_button_view_awaiting_response")
    public String meetingButtonViewAwaitingResponse;
    @SerializedName("meeting_button_view_pending")
    public String meetingButtonViewPending;
    @SerializedName("meeting_button_view_scheduled")
    public String meetingButtonViewScheduled;
    @SerializedName("meeting_error_fill_out_all_fields")
    public String meetingErrorFillOutAllFields;
    @SerializedName("meeting_small_button_pending")
    public String meetingSmallButtonPending;
    @SerializedName("meeting_small_button_respond")
    public String meetingSmallButtonRespond;
    @SerializedName("meeting_small_button_view")
    public String meetingSmallButtonView;
    @SerializedName("meetings_accept_button")
    public String meetingsAcceptButton;
    @SerializedName("meetings_decline_button")
    public String meetingsDeclineButton;
    @SerializedName("meetings_new_meeting_comment_placeholder")
    public String meetingsNewMeetingCommentPlaceholder;
    @SerializedName("meetings_new_meeting_date_header")
    public String meetingsNewMeetingDateHeader;
    @SerializedName("meetings_new_meeting_date_placeholder")
    public String meetingsNewMeetingDatePlaceholder;
    @SerializedName("meetings_new_meeting_location_header")
    public String meetingsNewMeetingLocationHeader;
    @SerializedName("meetings_new_meeting_location_placeholder")
    public String meetingsNewMeetingLocationPlaceholder;
    @SerializedName("meetings_new_meeting_request_button")
    public String meetingsNewMeetingRequestButton;
    @SerializedName("meetings_new_meeting_time_header")
    public String meetingsNewMeetingTimeHeader;
    @SerializedName("meetings_new_meeting_time_placeholder")
    public String meetingsNewMeetingTimePlaceholder;
    @SerializedName("meetings_pending")
    public String meetingsPending;
    /**
     * "meetings_pending_meeting_for_you" and "meetings_pending_meeting_from_you" differ in one
     * word and fill two separate fields; swapping their annotations would swap the texts shown.
     */
    @SerializedName("meetings_pending_meeting_for_you")
    public String meetingsPendingMeetingForYou;
    @SerializedName("meetings_pending_meeting_from_you")
    public String meetingsPendingMeetingFromYou;
    @SerializedName("meetings_reschedule_button")
    public String meetingsRescheduleButton;
    @SerializedName("meetings_reschedule_meeting_title")
    public String meetingsRescheduleMeetingTitle;
    @SerializedName("meetings_scheduled_meeting_header")
    public String meetingsScheduledMeetingHeader;
    /**
     * "qr" becomes upper case here, giving moreQRCodeText, and the same holds for
     * profileQRCodeText further down.
     */
    @SerializedName("more_qr_code_text")
    public String moreQRCodeText;
    @SerializedName("more_title_acceptable_use_policy")
    public String moreTitleAcceptableUsePolicy;
    @SerializedName("more_title_privacy_policy")
    public String moreTitlePrivacyPolicy;
    @SerializedName("multiuser_meeting_meeting_title_prefix")
    public String multiuserMeetingMeetingTitlePrefix;
    @SerializedName("multiuser_meeting_more_label")
    public String multiuserMeetingMoreLabel;
    @SerializedName("my_profile_floorplan")
    public String myProfileFloorplan;
    @SerializedName("my_profile_image_upload_failed")
    public String myProfileImageUploadFailed;
    @SerializedName("my_profile_logout")
    public String myProfileLogout;
    @SerializedName("my_profile_logout_alert")
    public String myProfileLogoutAlert;
    @SerializedName("my_profile_settings_header")
    public String myProfileSettingsHeader;
    @SerializedName("my_profile_share_title")
    public String myProfileShareTitle;
    @SerializedName("my_profile_tutorial_title")
    public String myProfileTutorialTitle;
    @SerializedName("my_profile_update_failed")
    public String myProfileUpdateFailed;
    @SerializedName("new_login_create_account_password_hint")
    public String newLoginCreateAccountPasswordHint;
    @SerializedName("new_login_create_account_success")
    public String newLoginCreateAccountSuccess;
    @SerializedName("new_login_magic_link_sent")
    public String newLoginMagicLinkSent;
    @SerializedName("new_login_password_greeting")
    public String newLoginPasswordGreeting;
    @SerializedName("new_login_register_on_website_button_text")
    public String newLoginRegisterOnWebsiteButtonText;
    @SerializedName("new_login_user_not_found")
    public String newLoginUserNotFound;
    @SerializedName("onboarding_confirm_preferences_subtitle")
    public String onboardingConfirmPreferencesSubtitle;
    @SerializedName("onboarding_confirm_preferences_title")
    public String onboardingConfirmPreferencesTitle;
    @SerializedName("onboarding_metadata_freeform_suffix")
    public String onboardingMetadataFreeformSuffix;
    @SerializedName("onboarding_metadata_multiple_choice_suffix")
    public String onboardingMetadataMultipleChoiceSuffix;
    @SerializedName("onboarding_metadata_options_text")
    public String onboardingMetadataOptionsText;
    @SerializedName("onboarding_metadata_placeholder")
    public String onboardingMetadataPlaceholder;
    @SerializedName("onboarding_social_login_description")
    public String onboardingSocialLoginDescription;
    @SerializedName("onboarding_social_login_subtitle")
    public String onboardingSocialLoginSubtitle;
    @SerializedName("onboarding_social_login_title")
    public String onboardingSocialLoginTitle;
    /**
     * This block of four keys (code_hint, description, enter_button, title) has the same suffixes
     * as the "private_community_popup_" block below, but each block fills only its own four
     * fields.
     */
    @SerializedName("password_community_popup_code_hint")
    public String passwordCommunityPopupCodeHint;
    @SerializedName("password_community_popup_description")
    public String passwordCommunityPopupDescription;
    @SerializedName("password_community_popup_enter_button")
    public String passwordCommunityPopupEnterButton;
    @SerializedName("password_community_popup_title")
    public String passwordCommunityPopupTitle;
    /**
     * Held as text, not a number: Gson turns a numeric or boolean value under this key into its
     * string form, while an object or array there makes parsing fail.
     */
    @SerializedName("password_length")
    public String passwordLength;
    @SerializedName("pending_meeting_tooltip")
    public String pendingMeetingTooltip;
    @SerializedName("pending_meeting_tooltip_title")
    public String pendingMeetingTooltipTitle;
    @SerializedName("pending_meetings_limit_reached_popup_text")
    public String pendingMeetingsLimitReachedPopupText;
    @SerializedName("pending_meetings_limit_reached_popup_title")
    public String pendingMeetingsLimitReachedPopupTitle;
    @SerializedName("permission_forbidden_message")
    public String permissionForbiddenMessage;
    @SerializedName("personal_message_button_text")
    public String personalMessageButtonText;
    @SerializedName("personal_message_title")
    public String personalMessageTitle;
    @SerializedName("private_community_popup_code_hint")
    public String privateCommunityPopupCodeHint;
    @SerializedName("private_community_popup_description")
    public String privateCommunityPopupDescription;
    @SerializedName("private_community_popup_enter_button")
    public String privateCommunityPopupEnterButton;
    @SerializedName("private_community_popup_title")
    public String privateCommunityPopupTitle;
    @SerializedName("profile_already_swiped")
    public String profileAlreadySwiped;
    @SerializedName("profile_grip_title")
    public String profileGripTitle;
    @SerializedName("profile_headline_title")
    public String profileHeadlineTitle;
    @SerializedName("profile_industry_title")
    public String profileIndustryTitle;
    @SerializedName("profile_meet")
    public String profileMeet;
    @SerializedName("profile_message")
    public String profileMessage;
    @SerializedName("profile_metadata_text")
    public String profileMetadataText;
    @SerializedName("profile_more")
    public String profileMore;
    @SerializedName("profile_no_bio")
    public String profileNoBio;
    @SerializedName("profile_no_oneliner")
    public String profileNoOneliner;
    @SerializedName("profile_qr_code_text")
    public String profileQRCodeText;
    @SerializedName("profile_reasons_to_meet_title")
    public String profileReasonsToMeetTitle;
    /**
     * The alert's message and title come from two keys; neither field is derived from the other,
     * so each can be null on its own.
     */
    @SerializedName("profile_remove_handshake_alert_message")
    public String profileRemoveHandshakeAlertMessage;
    @SerializedName("profile_remove_handshake_alert_title")
    public String profileRemoveHandshakeAlertTitle;
    @SerializedName("profile_section_header_biography")
    public String profileSectionHeaderBiography;
    @SerializedName("profile_section_header_common_communities")
    public String profileSectionHeaderCommonCommunities;
    @SerializedName("profile_section_header_common_handshakes")
    public String profileSectionHeaderCommonHandshakes;
    @SerializedName("profile_title")
    public String profileTitle;
    /**
     * "wef" is capitalised by the usual rule, giving the profileWef prefix on these four fields.
     */
    @SerializedName("profile_wef_council")
    public String profileWefCouncil;
    @SerializedName("profile_wef_industry")
    public String profileWefIndustry;
    @SerializedName("profile_wef_nationality")
    public String profileWefNationality;
    @SerializedName("profile_wef_title")
    public String profileWefTitle;
    @SerializedName("promoted_thing_label")
    public String promotedThingLabel;
    @SerializedName("rating_buttons_bad")
    public String ratingButtonsBad;
    @SerializedName("rating_buttons_dialog_meeting_text")
    public String ratingButtonsDialogMeetingText;
    @SerializedName("rating_buttons_dialog_session_text")
    public String ratingButtonsDialogSessionText;
    @SerializedName("rating_buttons_dialog_title")
    public String ratingButtonsDialogTitle;
    @SerializedName("rating_buttons_didnt_happen")
    public String ratingButtonsDidntHappen;
    @SerializedName("rating_buttons_good")
    public String ratingButtonsGood;
    @SerializedName("rating_buttons_meeting_subtitle")
    public String ratingButtonsMeetingSubtitle;
    @SerializedName("rating_buttons_meeting_title")
    public String ratingButtonsMeetingTitle;
    @SerializedName("rating_buttons_session_title")
    public String ratingButtonsSessionTitle;
    @SerializedName("scan_action_error")
    public String scanActionError;
    @SerializedName("scan_action_label")
    public String scanActionLabel;
    @SerializedName("scan_badge_not_recognized")
    public String scanBadgeNotRecognized;
    @SerializedName("scan_error_header")
    public String scanErrorHeader;
    @SerializedName("scan_error_text")
    public String scanErrorText;
    @SerializedName("scan_header")
    public String scanHeader;
    @SerializedName("scan_press_to_see_more")
    public String scanPressToSeeMore;
    @SerializedName("scan_saved_header")
    public String scanSavedHeader;
    @SerializedName("scan_saved_text")
    public String scanSavedText;
    @SerializedName("scan_you_scanned")
    public String scanYouScanned;
    @SerializedName("scanned_by_list_label")
    public String scannedByListLabel;
    @SerializedName("scanned_list_label")
    public String scannedListLabel;
    /**
     * "schedule_button_" and "schedule_buttons_" are different prefixes, so the filter and search
     * fields and the two program fields read keys that differ by one letter.
     */
    @SerializedName("schedule_button_filters")
    public String scheduleButtonFilters;
    @SerializedName("schedule_button_search")
    public String scheduleButtonSearch;
    @SerializedName("schedule_buttons_event_program")
    public String scheduleButtonsEventProgram;
    @SerializedName("schedule_buttons_my_schedule")
    public String scheduleButtonsMySchedule;
    @SerializedName("schedule_clear_filters")
    public String scheduleClearFilters;
    @SerializedName("schedule_filter_screen_any")
    public String scheduleFilterScreenAny;
    @SerializedName("schedule_filter_screen_selected")
    public String scheduleFilterScreenSelected;
    @SerializedName("schedule_header_happening_now")
    public String scheduleHeaderHappeningNow;
    @SerializedName("schedule_header_upcoming")
    public String scheduleHeaderUpcoming;
    @SerializedName("schedule_overlay_button_text")
    public String scheduleOverlayButtonText;
    @SerializedName("schedule_overlay_text")
    public String scheduleOverlayText;
    @SerializedName("schedule_search_hint")
    public String scheduleSearchHint;
    @SerializedName("schedule_virtual_meeting_label")
    public String scheduleVirtualMeetingLabel;
    @SerializedName("session_details_places_available")
    public String sessionDetailsPlacesAvailable;
    @SerializedName("session_max_attendees_reached")
    public String sessionMaxAttendeesReached;
    @SerializedName("session_screen_add_to_schedule")
    public String sessionScreenAddToSchedule;
    @SerializedName("session_screen_remove_from_schedule")
    public String sessionScreenRemoveFromSchedule;
    @SerializedName("session_screen_show_more")
    public String sessionScreenShowMore;
    @SerializedName("session_screen_speakers")
    public String sessionScreenSpeakers;
    @SerializedName("session_screen_title")
    public String sessionScreenTitle;
    /**
     * The field name keeps the key's underscores instead of camel case, so it is spelled exactly
     * like its key.
     */
    @SerializedName("sessions_speaking_at")
    public String sessions_speaking_at;
    @SerializedName("settings_about_us")
    public String settingsAboutUs;
    @SerializedName("settings_community")
    public String settingsCommunity;
    @SerializedName("settings_general")
    public String settingsGeneral;
    @SerializedName("settings_logout")
    public String settingsLogout;
    @SerializedName("settings_user_feedback")
    public String settingsUserFeedback;
    /**
     * A one-word key gives a field of the same name; it is unrelated to "apptour_skip",
     * "chat_interested_skip" and "swipe_screen_card_skip", which fill their own fields.
     */
    @SerializedName("skip")
    public String skip;
    @SerializedName("swipe_screen_card_interested")
    public String swipeScreenCardInterested;
    @SerializedName("swipe_screen_card_skip")
    public String swipeScreenCardSkip;
    @SerializedName("swipe_screen_navbar_left_header")
    public String swipeScreenNavbarLeftHeader;
    @SerializedName("swipe_screen_no_communities_title")
    public String swipeScreenNoCommunitiesTitle;
    @SerializedName("swipe_screen_switch_button")
    public String swipeScreenSwitchButton;
    @SerializedName("toolbar_more")
    public String toolbarMore;
    @SerializedName("toolbar_profile")
    public String toolbarProfile;
    @SerializedName("unswipe_dialog_header")
    public String unswipeDialogHeader;
    @SerializedName("unswipe_dialog_text")
    public String unswipeDialogText;
    @SerializedName("unswipe_skip_dialog_text")
    public String unswipeSkipDialogText;
    @SerializedName("user_add_interests_title")
    public String userAddInterestsTitle;
    @SerializedName("user_add_looking_to_meet_title")
    public String userAddLookingToMeetTitle;
    @SerializedName("user_interests_title")
    public String userInterestsTitle;
    @SerializedName("user_looking_to_meet_list_title")
    public String userLookingToMeetListTitle;
    /**
     * getString("util_ok") reads the map, not the utilOk field below, so the two agree only when
     * both were filled from the same file and neither was changed afterwards.
     */
    @SerializedName("util_add")
    public String utilAdd;
    @SerializedName("util_cancel")
    public String utilCancel;
    @SerializedName("util_close")
    public String utilClose;
    @SerializedName("util_delete")
    public String utilDelete;
    @SerializedName("util_loading")
    public String utilLoading;
    @SerializedName("util_login")
    public String utilLogin;
    @SerializedName("util_new_in_version")
    public String utilNewInVersion;
    @SerializedName("util_no")
    public String utilNo;
    @SerializedName("util_ok")
    public String utilOk;
    @SerializedName("util_placeholder_write_here")
    public String utilPlaceholderWriteHere;
    @SerializedName("util_retry")
    public String utilRetry;
    @SerializedName("util_update")
    public String utilUpdate;
    @SerializedName("util_update_force")
    public String utilUpdateForce;
    /**
     * "google_play" becomes GooglePlay by the camel-case rule, the same way "linked_in" and
     * "whats_app" are formed.
     */
    @SerializedName("util_update_google_play_text")
    public String utilUpdateGooglePlayText;
    @SerializedName("util_update_header")
    public String utilUpdateHeader;
    @SerializedName("util_yes")
    public String utilYes;
    /**
     * Keys under "white_label_" give fields starting with whiteLabel, while the "whitelabel_" keys
     * at the end give fields starting with whitelabel, so the two groups differ by a capital L.
     */
    @SerializedName("white_label_badge_id_landing_screen_code_text_hint")
    public String whiteLabelBadgeIdLandingScreenCodeTextHint;
    @SerializedName("white_label_badge_id_landing_screen_description")
    public String whiteLabelBadgeIdLandingScreenDescription;
    @SerializedName("white_label_badge_id_landing_screen_email_hint")
    public String whiteLabelBadgeIdLandingScreenEmailHint;
    @SerializedName("white_label_badge_id_landing_screen_invalid_code")
    public String whiteLabelBadgeIdLandingScreenInvalidCode;
    @SerializedName("white_label_badge_id_landing_screen_login_button")
    public String whiteLabelBadgeIdLandingScreenLoginButton;
    @SerializedName("white_label_badge_id_landing_screen_sponsor_label")
    public String whiteLabelBadgeIdLandingScreenSponsorLabel;
    /**
     * Bound to a different key than communitiesShareCommunityLink, so the two share-link fields
     * can hold different texts.
     */
    @SerializedName("white_label_community_share_link")
    public String whiteLabelCommunityShareLink;
    @SerializedName("white_label_login_badge_and_email_email")
    public String whiteLabelLoginBadgeAndEmailEmail;
    @SerializedName("white_label_social_media_connect_no_company_screen_description")
    public String whiteLabelSocialMediaConnectNoCompanyScreenDescription;
    @SerializedName("white_label_social_media_connect_screen_description")
    public String whiteLabelSocialMediaConnectScreenDescription;
    @SerializedName("white_label_social_media_connect_screen_discretion")
    public String whiteLabelSocialMediaConnectScreenDiscretion;
    @SerializedName("white_label_social_media_connect_screen_title")
    public String whiteLabelSocialMediaConnectScreenTitle;
    @SerializedName("white_label_start_swiping_screen_button")
    public String whiteLabelStartSwipingScreenButton;
    @SerializedName("white_label_start_swiping_screen_description")
    public String whiteLabelStartSwipingScreenDescription;
    @SerializedName("white_label_start_swiping_screen_title")
    public String whiteLabelStartSwipingScreenTitle;
    /**
     * The "whitelabel_" prefix has no underscore inside it, so the rule gives a lower-case l in
     * whitelabelSocialMediaConnectWithFacebook.
     */
    @SerializedName("whitelabel_social_media_connect_with_facebook")
    public String whitelabelSocialMediaConnectWithFacebook;
    @SerializedName("whitelabel_social_media_connect_with_linked_in")
    public String whitelabelSocialMediaConnectWithLinkedIn;

    /**
     * Starts as an empty map so getString returns null instead of throwing when setTranslationMap
     * has not been called; it is kept apart from the fields, which nothing here copies into or out
     * of it.
     */
    private Map<String, String> translationMap = new HashMap<>();

    /**
     * Keeps the caller's map itself, not a copy, so later changes the caller makes to it show up
     * in getString; passing null makes every later getString throw NullPointerException.
     */
    public void setTranslationMap(Map<String, String> translationMap) {
        this.translationMap = translationMap;
    }

    /**
     * The text of the given key, or null when the file has none.
     */
    public String getString(String key) {
        // Map.get gives null both for an unknown key and for a key stored with a null value, so
        // callers cannot tell these apart; with the initial HashMap a null key is accepted and
        // returns null.
        return translationMap.get(key);
    }
}
