/*
 * Holds the app's shared string keys and integer codes in one place: intent extra and bundle keys,
 * local broadcast action names, stored-preference keys, and numeric codes for bundle types, view
 * types, connection states and extra-info kinds. Every member is a public static final constant,
 * so two pieces of code agree only when they use the same constant. The string value, not the
 * field name, is what gets compared, and several values differ from their field names, so renaming
 * a field is harmless but editing a value changes the key.
 */
package com.zenredor.util;

public class Constants {

    //Intent actions & extras
    public final static String FROM_SEARCH = "FROM_SEARCH";
    public final static String FROM_SWIPE_SCREEN = "FROM_SWIPE_SCREEN";
    public final static String FROM_UPCOMING = "FROM_UPCOMING";
    public final static String CHECK_DEEPLINKING = "CHECK_DEEPLINKING";
    public final static String BUNDLE_SHOW_SWIPE_BUTTONS = "BUNDLE_SHOW_SWIPE_BUTTONS";
    public final static String BUNDLE_SHOW_ALREADY_SWIPED_BUTTON = "BUNDLE_SHOW_ALREADY_SWIPED_BUTTON";
    public final static String BUNDLE_SHOW_TOOLBAR = "BUNDLE_SHOW_TOOLBAR";
    public final static String BUNDLE_USER = "BUNDLE_USER";
    public final static String BUNDLE_USERNAME = "BUNDLE_USERNAME";
    public final static String BUNDLE_ID = "BUNDLE_ID";
    public final static String BUNDLE_ARTIFICIAL_MATCH = "BUNDLE_ARTIFICIAL_MATCH";

    public final static String BUNDLE_CHATITEM = "BUNDLE_CHATITEM";
    public final static String BUNDLE_DEEPLINK_TYPE = "BUNDLE_DEEPLINK_TYPE";
    /**
     * Three keys here differ from their field names: this one is "CONNECTION_TYPE", and the
     * scanned keys below are "BUNDLE_SCANNED" and "BUNDLE_SCANNED_YOU"; keep those values when
     * renaming the fields.
     */
    public final static String BUNDLE_CONNECTION_TYPE = "CONNECTION_TYPE";
    public final static String BUNDLE_SCANNED_TYPE = "BUNDLE_SCANNED";
    public final static String BUNDLE_INTERESTED_TYPE = "BUNDLE_INTERESTED_TYPE";
    public final static String BUNDLE_SCANNED_YOU_TYPE = "BUNDLE_SCANNED_YOU";
    public final static String BUNDLE_CONTAINER = "BUNDLE_CONTAINER";
    public final static String BUNDLE_COMMUNITY = "BUNDLE_COMMUNITY";

    //Broadcasts
    public static final String LOCALBROADCAST_GO_TO_PROFILE = "LOCALBROADCAST_GO_TO_PROFILE";
    public static final String LOCALBROADCAST_SWIPED_ANSWER_YES = "LOCALBROADCAST_SWIPED_ANSWER_YES";
    public static final String LOCALBROADCAST_SWIPED_ANSWER_NO = "LOCALBROADCAST_SWIPED_ANSWER_NO";
    public static final String LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST = "LOCALBROADCAST_SWIPE_FRAGMENT_CLEAR_LIST";
    public static final String LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST = "LOCALBROADCAST_SWIPE_FRAGMENT_REFRESH_LIST";
    public static final String BROADCAST_RECOMMENDATION_LIST_DELTE = "BROADCAST_RECOMMENDATION_LIST_DELTE";
    public static final String LOCALBROADCAST_UPDATE_PROFILE = "LOCALBROADCAST_UPDATE_PROFILE";
    public static final String LOCALBROADCAST_REFRESH_MEETINGS = "LOCALBROADCAST_REFRESH_MEETINGS";
    public static final String LOCALBROADCAST_COMMUNITY = "LOCALBROADCAST_COMMUNITY";
    public final static String OPEN_REFERRAL_DIALOG = "OPEN_REFERRAL_DIALOG";

    //SharedPrefs & auth data
    public final static String ACCESS_TOKEN = "ACCESS_TOKEN";
    /**
     * Like ACCESS_TOKEN, these are keys for stored data, so changing a value means anything saved
     * under the old value is no longer found.
     */
    public final static String WALKTHROUGH = "WALKTHROUGH";
    public final static String FIRST_SWIPE_LEFT = "FIRST_SWIPE_LEFT";
    public final static String FIRST_SWIPE_RIGHT = "FIRST_SWIPE_RIGHT";

    //Bundle types
    public final static int BUNDLE_TYPE_EMPTY = 1000;
    /**
     * The bundle type codes run 1000 to 1004, one apart, so each is distinct and none overlaps the
     * small codes from 0 to 3 used elsewhere in this class.
     */
    public final static int BUNDLE_TYPE_CHAT = 1001;
    public final static int BUNDLE_TYPE_MATCH = 1002;
    public final static int BUNDLE_TYPE_MEETINGS = 1003;
    public static final int BUNDLE_TYPE_PROFILE = 1004;

    /**
     * ACCEPT and DECLINE are 1 and 0, the same numbers as some view-type and connection codes, so
     * only the field in use tells which meaning a stored int has.
     */
    public final static int ACCEPT = 1;
    public final static int DECLINE = 0;

    //View types
    public final static int NOT_SET = -1;
    /**
     * NOT_SET is -1, outside the view types 0 and 1, so it never equals a real view type.
     */
    public final static int THING_ADAPTER_TYPE_PROFILE = 0;
    public final static int THING_ADAPTER_TYPE_PROFILE_FULL = 1;

    //person states | 0 is not yet swiped | 1 already swiped | 2 connected
    public final static int CONNECTION_NOT_YET_SWIPED = 0;
    public final static int CONNECTION_ALREADY_SWIPED = 1;
    public final static int CONNECTION_CONNECTED = 2;

    public final static String MEETING_RECEIVED = "MEETING_RECEIVED";
    public static final String CHAT_MESSAGE_RECEIVED = "CHAT_MESSAGE_RECEIVED";
    public static final String UPDATE_CHAT_ICON = "UPDATE_CHAT_ICON";
    public static final String UPDATE_CHAT_LIST = "UPDATE_CHAT_LIST";

    public final static String NUMBER_OF_USES = "NUMBER_OF_USES";
    public final static String USER_ID = "USER_ID";
    public final static String CHAT_ID = "CHAT_ID";
    public final static String EVENT_ID = "EVENT_ID";



    /**
     * The extra-info kinds run consecutively from 0 to 3.
     */
    public final static int EXTRA_INFO_WEBSITE = 0;
    public final static int EXTRA_INFO_FACEBOOK = 1;
    public final static int EXTRA_INFO_TWITTER = 2;
    public final static int EXTRA_INFO_LINKEDIN = 3;

    //Gripcode
    public final static String GRIPCODE_NAME = "GRIPCODE_NAME";
    public final static String GRIPCODE_EMAIL = "GRIPCODE_EMAIL";
    public final static String GRIPCODE_CODE = "GRIPCODE_CODE";

    //Shared prefs name
    public final static String USER_SHARED_PREFS = "SHARED_PREFERENCES";

    public final static String OPEN_COMMUNITY_PROFILE = "OPEN_COMMUNITY_PROFILE";

    //Layout names
    public static final String LAYOUT_LIST = "list";
    /**
     * Layout values are lower-case strings such as "product_list", unlike the upper-case keys
     * elsewhere in this class, and string equality on them is case-sensitive.
     */
    public static final String LAYOUT_PRODUCT_LIST = "product_list";
    public static final String LAYOUT_WEBVIEW = "webview";
    public static final String LAYOUT_EXHIBITOR_LIST = "exhibitor_list";
    public static final String LAYOUT_ATTENDEE_LIST = "attendee_list";



}
