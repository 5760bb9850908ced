/*
 * Sends the app's requests to its REST backend and hands back the raw NResponse; each endpoint
 * method returns null when building or sending the request throws, and getTranslation returns an
 * int code instead. Endpoint methods build a URL from App.getInstance().WEBSERVICE_URL plus a path
 * and, for POSTs, an NJSONObject body. GETs and POSTs go through the curlHttpGet and curlHttpPost
 * overrides, which first rebuild the shared header list from app state via setMyHeaders and
 * install it in the base controller. Deletes call the inherited curlHttpDelete, so they depend on
 * their own earlier setMyHeaders call. Methods that need a custom header set install it with
 * setMyHeaderArrayList and then call super directly, because the overrides would replace it.
 */
package com.zenredor.util.webservice;

import com.facebook.AccessToken;
import com.facebook.FacebookSdk;
import com.zenredor.App;
import com.zenredor.util.NWebserviceControllerV2;
import com.zenredor.util.Properties;
import com.zenredor.util.model.SkillList;
import com.zenredor.util.model.Translation;

import dk.taltaren.models.NArrayList;
import dk.taltaren.utils.NLog;
import dk.taltaren.webservice.NQueryBuilder;
import dk.taltaren.webservice.NWebserviceConstants;
import dk.taltaren.webservice.models.NResponse;
import dk.taltaren.webservice.parser.NJSONObject;

import java.net.URLEncoder;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;

import org.apache.http.message.BasicHeader;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shared client for the app's REST backend. Every request carries a header set rebuilt from
 * current app state. Login, translation, user update and invite are the exceptions: they install their
 * own header lists and call the base class directly.
 */
public class Webservice extends NWebserviceControllerV2 {

    /**
     * Single shared instance, created on the first getInstance call; the constructor is public, so
     * other instances can still be made directly.
     */
    private static Webservice instance;
    /**
     * Header list last built by setMyHeaders; postUpdateUser and postInviteUser append to it after
     * a rebuild and before installing it, so extra entries last only until the next setMyHeaders
     * call.
     */
    private ArrayList<BasicHeader> myHeaders;
    /**
     * Log tag prefix; the methods append a label to it when logging a caught exception.
     */
    private String TAG = Webservice.class.getName();

    /**
     * Lazily creates the instance on first use, which also builds a first header set through the
     * constructor; the null check runs without any locking.
     */
    public static Webservice getInstance() {
        if (instance == null) {
            instance = new Webservice();
        }
        return instance;
    }

    /**
     * Rebuilds the header list from scratch on each call, so headers installed by login,
     * translation or invite calls never carry over into it. Authorization comes from the logged-in
     * user's access token, falling back to the ACCESS_TOKEN stored in shared preferences; with
     * neither, no X-Authorization header is added.
     */
    private void setMyHeaders() {
        myHeaders = new ArrayList<>();
        if (App.getInstance().hasUser()) {
            myHeaders.add(new BasicHeader("X-Authorization", App.getInstance().getLoggedInUser().getAccessToken()));
        }else if(App.getInstance().getSharedPrefs().contains("ACCESS_TOKEN")){
            myHeaders.add(new BasicHeader("X-Authorization", App.getInstance().getSharedPrefs().getString("ACCESS_TOKEN", null)));
        }
        // The device id header is added only when an id is stored.
        if (App.data.getMyNAId() != null) {
            myHeaders.add(new BasicHeader("X-NewAer-DeviceID", App.data.getMyNAId()));
        }
        // A stored LinkedIn token is skipped when it contains the text EXPIRED, so a token marked
        // that way is not sent.
        if (App.data.getLinkedInToken() != null && !App.data.getLinkedInToken().contains("EXPIRED")) {
            myHeaders.add(new BasicHeader("X-Linked-In-Token", App.data.getLinkedInToken()));
        }
        // The Facebook token is read only after the SDK is initialized, and only a non-empty token
        // is sent.
        if (FacebookSdk.isInitialized() && AccessToken.getCurrentAccessToken() != null && AccessToken.getCurrentAccessToken().getToken() != null && AccessToken.getCurrentAccessToken().getToken().length() > 0) {
            myHeaders.add(new BasicHeader("X-Facebook-Token", AccessToken.getCurrentAccessToken().getToken()));
        }
        // The community header is sent for positive ids and for -1; 0 and other negative values
        // leave it out. For example 15 sends "15" and -1 sends "-1".
        if (App.data.getSwipeActiveCommunityId() > 0 || App.data.getSwipeActiveCommunityId() == -1) {
            myHeaders.add(new BasicHeader("X-Current-Community-Id", String.valueOf(App.data.getSwipeActiveCommunityId())));
        }

        // Lat and Lng are always present; without a known location both are sent as
        // String.valueOf(0d), which is "0.0".
        if(App.getInstance().getCurrentLocation() != null){
            myHeaders.add(new BasicHeader("Lat", String.valueOf(App.getInstance().getCurrentLocation().getLatitude())));
            myHeaders.add(new BasicHeader("Lng", String.valueOf(App.getInstance().getCurrentLocation().getLongitude())));
        }else {
            myHeaders.add(new BasicHeader("Lat", String.valueOf(0d)));
            myHeaders.add(new BasicHeader("Lng", String.valueOf(0d)));
        }

        // Fixed headers for the API version, the configured app id and the app build are added to
        // every rebuilt list.
        myHeaders.add(new BasicHeader("Version", "2.5"));
        myHeaders.add(new BasicHeader("X-AppId", Properties.getInstance().APP_ID));
        myHeaders.add(new BasicHeader("X-AppVersion", String.valueOf(343)));

        // Lat, Lng and the three fixed headers are always added, so the list holds at least five
        // entries when this check runs.
        if (myHeaders.size() > 0) {
            setMyHeaderArrayList(myHeaders);
        }
    }

    /**
     * Every GET routed here gets a freshly built header set, which overwrites whatever list a
     * caller installed before; any exception from the rebuild or the request is swallowed and
     * returned as null without logging.
     */
    @Override
    public NResponse curlHttpGet(String url) {
        try {
            setMyHeaders();
            return super.curlHttpGet(url);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Works like the GET override: rebuilds the headers, then posts. Callers that installed custom
     * headers must call super.curlHttpPost instead, or those headers are replaced.
     */
    @Override
    public NResponse curlHttpPost(String url, NJSONObject body) {
        try {
            setMyHeaders();
            return super.curlHttpPost(url, body);
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Builds an initial header set, then sets the base-class logging switches: request and
     * response logging on, the curl and header logging switches off.
     */
    public Webservice() {
        setMyHeaders();
        AUTO_LOG_ALL_CURLS = false;
        AUTO_LOG_AS_CURL = false;
        AUTO_LOG_HEADERS = false;
        AUTO_LOG_REQUESTS = true;
        AUTO_LOG_RESPONSES = true;
    }

    /**
     * Posts to /login with a header list built only from the arguments, not from setMyHeaders, so
     * no X-Authorization, device, community or app-build header is sent. previousToken must hold
     * linkedInToken and facebookToken keys; gripToken is optional and defaults to an empty string.
     */
    public NResponse postLogin(JSONObject previousToken, String linkedinProfile, int appId, String lat, String lng) {
        NLog.d(TAG, "postLogin: " + previousToken.toString());

        ArrayList<BasicHeader> basicHeaders = new ArrayList<BasicHeader>();
        try {
            // getString throws when a key is missing; the catch below then leaves the list without
            // any token header, and the login request is still sent.
            String linkedInToken = previousToken.getString("linkedInToken");
            String facebookToken = previousToken.getString("facebookToken");
            String gripToken = previousToken.optString("gripToken", "");

            // Only one token header is sent, chosen in the order LinkedIn, Facebook, grip: with
            // linkedInToken "" and facebookToken "abc", only X-Facebook-Token: abc is added.
            if(linkedInToken != null && !linkedInToken.equals("")) {
                basicHeaders.add(new BasicHeader("X-Linked-In-Token", linkedInToken));
            }
            else if(facebookToken != null && !facebookToken.equals("")){
                basicHeaders.add(new BasicHeader("X-Facebook-Token", facebookToken));
            }
            else if(gripToken != null && !gripToken.equals("")){
                basicHeaders.add(new BasicHeader("X-Grip-Token", gripToken));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // lat and lng are sent exactly as given, without the 0.0 default that setMyHeaders
        // applies.
        basicHeaders.add(new BasicHeader("Lat", lat));
        basicHeaders.add(new BasicHeader("Lng", lng));

        basicHeaders.add(new BasicHeader("Version", "2.5"));
        basicHeaders.add(new BasicHeader("X-AppId", Properties.getInstance().APP_ID));

        // The Lat, Lng, Version and X-AppId entries make the list non-empty, so it is always
        // installed.
        if (basicHeaders.size() > 0) {
            setMyHeaderArrayList(basicHeaders);
        }

        try {
            NJSONObject json = new NJSONObject();
            // Registration fields are sent only for white-label builds, and only when appId is not
            // the -1 marker.
            if(Properties.getInstance().IS_APP_WHITE_LABEL && appId != -1) {
                json.put("user_registration_id", appId);
                json.put("registration_data_present", true);
            }
            // A null or empty profile is left out of the body entirely.
            if(linkedinProfile != null && !linkedinProfile.equals("")) {
                json.put("linkedin_profile", linkedinProfile);
            }
            // login-specific headers are kept, so the base implementation is called directly
            return super.curlHttpPost(App.getInstance().WEBSERVICE_URL + "/login", json);
        } catch (Exception e) {
            // Failures while building or posting the body are logged and return null; a JSON
            // failure while reading the tokens above only prints a stack trace.
            NLog.e(TAG + "postLogin", e);
            return null;
        }

    }

    /**
     * Verifies a reference code against /community/verify/no_id with the fixed context
     * event_edition_registration. A failure while filling the body is ignored, so the request is
     * still sent with whatever fields were set.
     */
    public NResponse postSendReferenceCodeForLogin(String referenceCode) {
        NJSONObject json = new NJSONObject();
        try {
            json.put("ref_code", referenceCode);
            json.put("context","event_edition_registration");
        } catch (Exception ex) {

        }

        // The curlHttpPost called below is the override, which rebuilds and installs a fresh
        // header list again before sending.
        setMyHeaders();
        setMyHeaderArrayList(myHeaders);

        try {
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/community/verify/no_id", json);
        } catch (Exception e) {
            NLog.e(TAG + "postUpdateUser", e);
            return null;
        }
    }

    /**
     * Makes the same verification call as postSendReferenceCodeForLogin, with an email field added
     * to the body.
     */
    public NResponse postSendReferenceCodeAndEmailForLogin(String referenceCode, String email) {
        NJSONObject json = new NJSONObject();
        try {
            json.put("ref_code", referenceCode);
            json.put("email", email);
            json.put("context","event_edition_registration");
        } catch (Exception ex) {

        }

        setMyHeaders();
        setMyHeaderArrayList(myHeaders);

        try {
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/community/verify/no_id", json);
        } catch (Exception e) {
            NLog.e(TAG + "postUpdateUser", e);
            return null;
        }
    }

    /**
     * Fetches /user/{id}; the override rebuilds the headers again, so the request carries the
     * current app state.
     */
    public NResponse getUser(int id) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/user/" + id);
        } catch (Exception e) {
            NLog.e(TAG + "getUser, ID:" + id, e);
            return null;
        }
    }
    /**
     * Fetches one card inside a community, at /community/{communityId}/user/{cardId}.
     */
    public NResponse getThing(int communityId, long cardId) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/"+communityId+"/user/" + cardId);
        } catch (Exception e) {
            NLog.e(TAG + "getUser, ID:" + cardId, e);
            return null;
        }
    }



    /**
     * Fetches the profile categories with the standard rebuilt headers.
     */
    public NResponse getProfileCategories() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/profile_categories");
        } catch (Exception e) {
            NLog.e(TAG + "GetProfileCategories", e);
            return null;
        }
    }

    /**
     * Reads the subject interests; postProfileSubjectReasons writes them back in a reasons array.
     */
    public NResponse getProfileSubjectReasons() {
        setMyHeaders();

        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/me/get_user_subject_interests");
        } catch (Exception e) {
            NLog.e(TAG + "getSubjectInterests", e);
            return null;
        }
    }

    /**
     * The interests list is put under reasons as given; an exception while building the body or
     * posting returns null.
     */
    public NResponse postProfileSubjectReasons(NArrayList<String> interests) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            json.put("reasons", interests);

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/me/save_user_subject_interests", json);
        } catch (Exception e) {
            NLog.e(TAG + "getSubjectInterests", e);
            return null;
        }
    }

    /**
     * Reads the match interests; postProfileMatchesReasons writes them back in the same reasons
     * shape.
     */
    public NResponse getProfileMatchesReasons() {
        setMyHeaders();

        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/me/get_user_match_interests");
        } catch (Exception e) {
            NLog.e(TAG + "getMatchesInterests", e);
            return null;
        }
    }

    public NResponse postProfileMatchesReasons(NArrayList<String> interests) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            json.put("reasons", interests);

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/me/save_user_match_interests", json);
        } catch (Exception e) {
            NLog.e(TAG + "getSubjectInterests", e);
            return null;
        }
    }

    /**
     * Posts to /me/update with the standard headers plus token headers taken from previousToken.
     * Unlike postLogin, both a LinkedIn and a Facebook header can be appended. A missing
     * linkedInToken key throws before facebookToken is read, so in that case neither header is
     * appended.
     */
    public NResponse postUpdateUser(JSONObject previousToken, String linkedinProfile) {

        setMyHeaders();
        try {
            String linkedInToken = previousToken.getString("linkedInToken");
            String facebookToken = previousToken.getString("facebookToken");

            if (linkedInToken != null && !linkedInToken.equals("")) {
                myHeaders.add(new BasicHeader("X-Linked-In-Token", linkedInToken));
            }
            if (facebookToken != null && !facebookToken.equals("")) {
                myHeaders.add(new BasicHeader("X-Facebook-Token", facebookToken));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The list is installed again after the appends so that the request carries them; the
        // curlHttpPost override would rebuild the list and drop them.
        setMyHeaderArrayList(myHeaders);
        try {
            NJSONObject json = new NJSONObject();
            // Unlike postLogin, an empty profile string is still sent; only null is left out.
            if(linkedinProfile != null) {
                json.put("linkedin_profile", linkedinProfile);
            }
            // token headers are kept, so the base implementation is called directly
            return super.curlHttpPost(App.getInstance().WEBSERVICE_URL + "/me/update", json);
        } catch (Exception e) {
            NLog.e(TAG + "postUpdateUser", e);
            return null;
        }
    }

    /**
     * Posts the caller-built body unchanged to /me/update_profile.
     */
    public NResponse postUpdateUserProfile(NJSONObject js) {
        setMyHeaders();
        setMyHeaderArrayList(myHeaders);

        try {
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/me/update_profile", js);
        } catch (Exception e) {
            NLog.e(TAG + "postUpdateUser", e);
            return null;
        }
    }

    /**
     * Sends the three integer settings under their field names to /user/update_settings.
     */
    public NResponse postUserSettings(int setting_distance, int setting_common_interrests, int setting_common_skills) {
        setMyHeaders();
        setMyHeaderArrayList(myHeaders);

        try {
            NJSONObject json = new NJSONObject();
            json.put("setting_distance", setting_distance);
            json.put("setting_common_interrests", setting_common_interrests);
            json.put("setting_common_skills", setting_common_skills);
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/user/update_settings", json);
        } catch (Exception e) {
            NLog.e(TAG + "postUserSettings", e);
            return null;
        }
    }

    /**
     * communityId goes both into the path, unencoded, and into the body next to user_id.
     */
    public NResponse postAskForSwipesAgain(String communityId, String userId) {
        setMyHeaders();

        try {
            NJSONObject json = new NJSONObject();
            json.put("user_id", userId);
            json.put("community_id", communityId);
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/community/"+communityId+"/user/reset_answers", json);
        } catch (Exception e) {
            NLog.e(TAG + "postInviteUser", e);
            return null;
        }
    }

    /**
     * Invites userId through /user/invite with the rebuilt standard headers plus one LinkedIn
     * header from the argument.
     */
    public NResponse postInviteUser(int userId, String linkedInToken) {
        setMyHeaders();
        // Appended without checking linkedInToken for null or empty.
        myHeaders.add(new BasicHeader("X-Linked-In-Token", linkedInToken));
        setMyHeaderArrayList(myHeaders);

        try {
            NJSONObject json = new NJSONObject();
            json.put("user_id", userId);
            // token header is kept, so the base implementation is called directly
            return super.curlHttpPost(App.getInstance().WEBSERVICE_URL + "/user/invite", json);
        } catch (Exception e) {
            NLog.e(TAG + "postInviteUser", e);
            return null;
        }
    }

    /**
     * Posts a swipe answer about user idFrom; community_id is included only for positive ids, so 0
     * or -1 sends the answer without it.
     */
    public NResponse postAnswer(long idFrom, long communityId, int answer, boolean isArtificial) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            json.put("matcher_user_id", idFrom);
            json.put("answer", answer);
            json.put("artificial_match", isArtificial);
            if(communityId > 0) {
                json.put("community_id", communityId);
            }
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/answer", json);
        } catch (Exception e) {
            NLog.e(TAG + "postAnswer", e);
            return null;
        }
    }

    public NResponse deleteMatch(long idFrom) {
        // curlHttpDelete is not overridden in this class, so this setMyHeaders call is what
        // refreshes the headers before a delete; the same holds for every delete method below.
        setMyHeaders();
        try {
            return curlHttpDelete(App.getInstance().WEBSERVICE_URL + "/archive_between_users/" + idFrom);
        } catch (Exception e) {
            NLog.e(TAG + "deleteMatch", e);
            return null;
        }
    }

    /**
     * Creates a community from name and type; failures while filling the body are ignored, as in
     * the reference-code methods.
     */
    public NResponse postCreateCommunity(String name, String type) {
        NJSONObject json = new NJSONObject();
        try {
            json.put("name", name);
            json.put("type", type);
        } catch (Exception ex) {

        }

        setMyHeaders();
        setMyHeaderArrayList(myHeaders);

        try {
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/community/", json);
        } catch (Exception e) {
            NLog.e(TAG + "postUpdateUser", e);
            return null;
        }
    }

    /**
     * Fetches one community by id with the standard rebuilt headers.
     */
    public NResponse getCommunityWithId(int communityId) {
        setMyHeaders();

        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/"+communityId);
        } catch (Exception e) {
            NLog.e(TAG + "getCommunityWithId", e);
            return null;
        }
    }

    /**
     * Deactivation is sent as an HTTP DELETE on the community resource itself.
     */
    public NResponse deactivateCommunity(int communityId) {
        setMyHeaders();
        try {
            return curlHttpDelete(App.getInstance().WEBSERVICE_URL + "/community/" + communityId);
        } catch (Exception e) {
            NLog.e(TAG + "deactivateCommunity", e);
            return null;
        }
    }

    public NResponse getCommunityConnections(int communityId) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/"+communityId+"/user/connections");
        } catch (Exception e) {
            NLog.e(TAG + "getCommunityWithId", e);
            return null;
        }
    }

    /**
     * Fetches /find, optionally limited to communities given in one comma-separated parameter. For
     * [4, 7] the URL ends in /find?community_id=4,7; null sends plain /find, and an empty list
     * sends /find?community_id= with no value.
     */
    public NResponse getFind(ArrayList<Integer> communityIds) {
        setMyHeaders();
        try {
            StringBuilder url = new StringBuilder();
            if(communityIds != null) {
                url.append("?community_id=");
                for (int i = 0; i < communityIds.size(); i++) {
                    url.append(communityIds.get(i));
                    // The comma is written after every id except the last, so there is no trailing
                    // separator.
                    if (i < communityIds.size() - 1) {
                        url.append(",");
                    }
                }
            }

            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/find" + url);
        } catch (Exception e) {
            NLog.e(TAG + "getFind", e);
            return null;
        }
    }

    /**
     * limit and page go straight into the query string without any range checks.
     */
    public NResponse getConnectionIndex(int limit, int page) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/connections" + "?limit=" + limit + "&page=" + page);
        } catch (Exception e) {
            NLog.e(TAG + "getConnectionIndex", e);
            return null;
        }
    }

    /**
     * The user id is placed in the path as given.
     */
    public NResponse getConnectionState(long userId) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/connection/to_user/" + userId);
        } catch (Exception e) {
            NLog.e(TAG + "getConnectionState", e);
            return null;
        }
    }

    public NResponse getArchiveAnswers() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/user/archive_answers");
        } catch (Exception e) {
            NLog.e(TAG + "getArchiveAnswers", e);
            return null;
        }
    }

    /**
     * Posts an empty body; the path and the rebuilt headers carry everything the request sends.
     */
    public NResponse postInactive() {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/user/inactive", json);
        } catch (Exception e) {
            NLog.e(TAG + "postInactive", e);
            return null;
        }
    }

    /**
     * Same shape as postInactive: an empty body posted with the rebuilt headers.
     */
    public NResponse postAppOpen() {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/user/app_open", json);
        } catch (Exception e) {
            NLog.e(TAG + "postAppOpen", e);
            return null;
        }
    }

    /**
     * The ids are appended as given and the search is UTF-8 encoded; a null argument becomes the
     * text "null".
     */
    public NResponse getSkillIndex(String whiteListsIds, String search) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/skill/index" + "?white_listed_id=" + whiteListsIds + "&search=" + URLEncoder.encode(String.valueOf(search), "UTF-8"));
        } catch (Exception e) {
            NLog.e(TAG + "getSkillIndex", e);
            return null;
        }
    }

    /**
     * Sends each skill id under an indexed key with a string value: a list with ids 5 and 9 yields
     * skill_id[0]="5" and skill_id[1]="9". An empty list sends an empty body; a null list throws
     * and returns null.
     */
    public NResponse postSkillUserEdit(SkillList skillList) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            for (int i = 0; i < skillList.size(); i++) {
                json.put("skill_id[" + i + "]", "" + skillList.get(i).getId());
            }
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/skill/user/edit", json);
        } catch (Exception e) {
            NLog.e(TAG + "postSkillUserEdit", e);
            return null;
        }
    }

    public NResponse getSkillUserIndex() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/skill/user/index");
        } catch (Exception e) {
            NLog.e(TAG + "getSkillUserIndex", e);
            return null;
        }
    }

    public NResponse getPosition() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/position/index");
        } catch (Exception e) {
            NLog.e(TAG + "getPosition", e);
            return null;
        }
    }

    /**
     * Keys are position ids and values are sent as "true" or "false" strings, so {12=true} gives
     * position_id[12]="true"; a null value becomes "null".
     */
    public NResponse postPosition(HashMap<Integer, Boolean> positionHashMap) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            for (int i : positionHashMap.keySet()) {
                json.put("position_id[" + i + "]", "" + positionHashMap.get(i));
            }
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/position/edit", json);
        } catch (Exception e) {
            NLog.e(TAG + "postPosition", e);
            return null;
        }
    }

    /**
     * Uses the same query shape as getSkillIndex: ids appended as given, the search UTF-8 encoded,
     * and a null search sent as the text "null".
     */
    public NResponse getLanguageIndex(String whiteListsIds, String search) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/language/index" + "?white_listed_id=" + whiteListsIds + "&search=" + URLEncoder.encode(String.valueOf(search), "UTF-8"));
        } catch (Exception e) {
            NLog.e(TAG + "getLanguageIndex", e);
            return null;
        }
    }

    /**
     * Each entry's key becomes the index and its value the string value, so an entry (3, 2) gives
     * language_id[3]="2".
     */
    public NResponse postLanguageEdit(NArrayList<AbstractMap.SimpleEntry> hashMap) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            for (AbstractMap.SimpleEntry i : hashMap) {
                json.put("language_id[" + i.getKey() + "]", "" + i.getValue());
            }
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/language/user/edit", json);
        } catch (Exception e) {
            NLog.e(TAG + "postLanguageEdit", e);
            return null;
        }
    }

    public NResponse getLanguageUserIndex() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/language/user/index");
        } catch (Exception e) {
            NLog.e(TAG + "getLanguageUserIndex", e);
            return null;
        }
    }

    /**
     * Join and leave are both POSTs with an empty body; only the last path segment differs.
     */
    public NResponse postJoinCommunity(int communityId) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/community/" + communityId + "/user/join", json);
        } catch (Exception e) {
            NLog.e(TAG + "postJoinCommunity", e);
            return null;
        }
    }

    public NResponse postLeaveCommunity(int communityId) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/community/" + communityId + "/user/leave", json);
        } catch (Exception e) {
            NLog.e(TAG + "postLeaveCommunity", e);
            return null;
        }
    }

    /**
     * Removes the membership with an HTTP DELETE on a separate path, unlike postLeaveCommunity,
     * which posts.
     */
    public NResponse deleteUnjoinCommunity(int communityId) {
        setMyHeaders();
        try {
            return curlHttpDelete(App.getInstance().WEBSERVICE_URL + "/community/user/delete/" + communityId);
        } catch (Exception e) {
            NLog.e(TAG + "deleteUnjoinCommunity", e);
            return null;
        }
    }

    /**
     * Turns a JSON object into a query through NQueryBuilder.jsonToQuery and appends the result
     * directly to the path; filter is always all, and search is included only when non-null.
     */
    public NResponse getCommunitiesIndexes(String search) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            if (search != null) {
                json.put("search", search);
            }
            json.put("filter", "all");

            String queryString = NQueryBuilder.jsonToQuery(json);

            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/index" + queryString);
        } catch (Exception e) {
            NLog.e(TAG + "getCommunitiesIndexes", e);
            return null;
        }
    }

    public NResponse getRecommendedCommunities(String search) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/recommended_community/index");
        } catch (Exception e) {
            NLog.e(TAG + "getRecommendedCommunities", e);
            return null;
        }
    }

    public NResponse getEvent(long eventId) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/event/" + eventId);
        } catch (Exception e) {
            NLog.e(TAG + "getEvent", e);
            return null;
        }
    }

    public NResponse getCommunitiesForUser() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/user/index");
        } catch (Exception e) {
            NLog.e(TAG + "getCommunitiesForUser", e);
            return null;
        }
    }

    /**
     * Pages an attendee list at a full URL supplied by the caller instead of WEBSERVICE_URL. The
     * page is joined with & when the URL already has a query and with ? otherwise, so
     * .../attendees?type=a with page 2 becomes .../attendees?type=a&page=2. A null apiUrl throws,
     * and the method returns null.
     */
    public NResponse getCommunityAttendeeList(String apiUrl, String page){
        setMyHeaders();
        try {
            if(apiUrl.contains("?")) {
                return curlHttpGet(apiUrl + "&page=" + page);
            }else{
                return curlHttpGet(apiUrl + "?page=" + page);
            }
        } catch (Exception e) {
            NLog.e(TAG + "getCommunityAttendees", e);
            return null;
        }
    }

    /**
     * Unlike getCommunityAttendeeList, the URL is built from WEBSERVICE_URL and the community id,
     * and the page always starts the query as ?page=.
     */
    public NResponse getCommunityMembersList(int communityId, String page){
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/"+communityId+"/index_users" + "?page=" + page);
        } catch (Exception e) {
            NLog.e(TAG + "getCommunityAttendees", e);
            return null;
        }
    }

    /**
     * Searches attendees at a caller-supplied URL with adhoc=1; the page is added only when
     * positive, and the search is UTF-8 encoded. A null search throws inside URLEncoder, and the
     * method returns null.
     */
    public NResponse getCommunitySearchAttendees(String apiUrl, String search, int page){
        setMyHeaders();
        try {
            if(page > 0) {
                return curlHttpGet(apiUrl + "?adhoc=1&page=" + URLEncoder.encode(String.valueOf(page)) + "&search=" + URLEncoder.encode(search, "UTF-8"));
            }else{
                return curlHttpGet(apiUrl + "?adhoc=1&search=" + URLEncoder.encode(search, "UTF-8"));
            }
        } catch (Exception e) {
            NLog.e(TAG + "getCommunityAttendeesSearch", e);
            return null;
        }
    }

    /**
     * Uses the same query scheme as getCommunitySearchAttendees against the community's
     * index_users endpoint; a page of 0 or below leaves the page parameter out.
     */
    public NResponse getCommunitySearchMembers(int communityId, String search, int page){
        setMyHeaders();
        try {
            if(page > 0) {
                return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/"+communityId+"/index_users?adhoc=1&page="+URLEncoder.encode(String.valueOf(page))+"&search="+URLEncoder.encode(search, "UTF-8"));
            }else{
                return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/community/"+communityId+"/index_users?adhoc=1&search="+URLEncoder.encode(search, "UTF-8"));
            }
        } catch (Exception e) {
            NLog.e(TAG + "getCommunityAttendeesSearch", e);
            return null;
        }
    }

    //region CHAT
    public NResponse postChatMarkAsRead(int connectionUserId) {
        setMyHeaders();
        try {
            // Posts the other user's id as connection_frontend_user_id to the mark_as_read
            // endpoint.
            NJSONObject json = new NJSONObject();
            json.put("connection_frontend_user_id", connectionUserId);
            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/chat/mark_as_read", json);
        } catch (Exception e) {
            NLog.e(TAG + "postChatMarkAsRead", e);
            return null;
        }
    }

    /**
     * -1 acts as an unset marker: a limit or page of -1 is left out of the query, so
     * getChatList(20, -1) sends only the limit.
     */
    public NResponse getChatList(int limit, int page){
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            if(limit != -1) {
                json.put("limit", limit);
            }
            if(page != -1) {
                json.put("page", page);
            }
            String queryString = NQueryBuilder.jsonToQuery(json);

            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/chat/index" + queryString);
        } catch (Exception e) {
            NLog.e(TAG + "getChatList", e);
            return null;
        }
    }

    /**
     * Shares the /chat/index endpoint with getChatList, taking a search term instead of a limit; a
     * null or empty search and a page of -1 are omitted.
     */
    public NResponse getSearchChatList(String search, int page){
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            if(search != null && !search.equals("")) {
                json.put("search", search);
            }
            if(page != -1) {
                json.put("page", page);
            }
            String queryString = NQueryBuilder.jsonToQuery(json);

            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/chat/index" + queryString);
        } catch (Exception e) {
            NLog.e(TAG + "getSearchChatList", e);
            return null;
        }
    }

    /**
     * Posts the message text with the recipient id under the key reciever_user_id.
     */
    public NResponse postChatAddMessage(long user_to_id, String message){
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            json.put("reciever_user_id", user_to_id);
            json.put("message", message);

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/chat/add", json);
        } catch (Exception e) {
            NLog.e(TAG + "postAddChatMessage", e);
            return null;
        }
    }

    public NResponse deleteChatMessage(int messageId){
        setMyHeaders();
        try {
            return curlHttpDelete(App.getInstance().WEBSERVICE_URL + "/chat/delete/" + messageId);
        } catch (Exception e) {
            NLog.e(TAG + "deleteChatMessage", e);
            return null;
        }
    }

    /**
     * mark_as_read is always sent, while since and before are sent only when not -1; passing -1
     * for both leaves both bounds out of the query.
     */
    public NResponse getChatIndex(long user_to_id, boolean mark_as_read, long since, long before){
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            json.put("mark_as_read", mark_as_read);
            if(since != -1) {
                json.put("since", since);
            }
            if(before != -1) {
                json.put("before", before);
            }
            String queryString = NQueryBuilder.jsonToQuery(json);
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/chat/"+user_to_id+"/index" + queryString);
        } catch (Exception e) {
            NLog.e(TAG + "getChatIndex", e);
            return null;
        }
    }
    //endregion CHAT

    //region BLOCK
    public NResponse postBlockAdd(int id){
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();
            // Blocks by posting the given id as frontend_user_id.
            json.put("frontend_user_id", id);

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/user/block/add", json);
        } catch (Exception e) {
            NLog.e(TAG + "postBlockAdd", e);
            return null;
        }
    }

    public NResponse deleteBlock(int blockId){
        setMyHeaders();
        try {
            return curlHttpDelete(App.getInstance().WEBSERVICE_URL + "/user/block/delete/" + blockId);
        } catch (Exception e) {
            NLog.e(TAG + "deleteBlock", e);
            return null;
        }
    }

    public NResponse getBlockIndex(){
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/user/block/index");
        } catch (Exception e) {
            NLog.e(TAG + "getBlockIndex", e);
            return null;
        }
    }
    //endregion BLOCK

    //region ADMIN
    public NResponse getAdminMigrateUsers() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/admin/migrate_users");
        } catch (Exception e) {
            NLog.e(TAG + "getAdminMigrateUsers", e);
            return null;
        }
    }

    public NResponse getAdminStats() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/stats");
        } catch (Exception e) {
            NLog.e(TAG + "getAdminStats", e);
            return null;
        }
    }

    public NResponse getAdminLinkedInMe() {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "");
        } catch (Exception e) {
            NLog.e(TAG + "getAdminLinkedInMe", e);
            return null;
        }
    }

    /**
     * limit is appended to the sync request's query without checks.
     */
    public NResponse getAdminSyncListingGeoCoord(int limit) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/listing/sync_all_geocoords?limit=" + limit);
        } catch (Exception e) {
            NLog.e(TAG + "getAdminSyncListingGeoCoord", e);
            return null;
        }
    }
    //endregion ADMIN

    //region MEETING
    public NResponse getMeetingsList(long userID, String status) {
        setMyHeaders();
        try {
            // status is inserted into the path as given, without encoding.
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/meeting/user/"+userID+"/index/status/" + status);
        } catch (Exception e) {
            NLog.e(TAG + "getMeetingsWithStatusList", e);
            return null;
        }
    }

    /**
     * Accepting posts an empty body, so the meeting id in the path and the headers are all the
     * request carries.
     */
    public NResponse postAcceptMeeting(long meetingID) {
        setMyHeaders();
        try {
            NJSONObject json = new NJSONObject();

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/meeting/" + meetingID + "/accept", json);
        } catch (Exception e) {
            NLog.e(TAG + "postBlockAdd", e);
            return null;
        }
    }

    public NResponse postRequestMeeting(long requesteeId, long date, long timeFrom, long timeTo, String message) {
        setMyHeaders();

        try {
            NJSONObject json = new NJSONObject();
            json.put("requestee_id", requesteeId);
            json.put("container_id", date);
            json.put("location_id", timeFrom);
            json.put("slot_id", timeTo);
            // A null message is sent as an empty comment, so the comment field is always present.
            if(message!= null) {
                json.put("comment", message);
            }else{
                json.put("comment", "");
            }

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/meeting/add", json);
        } catch (Exception e) {
            NLog.e(TAG + "postBlockAdd", e);
            return null;
        }
    }

    /**
     * Builds the same body as postRequestMeeting and posts it to the meeting's reschedule path.
     */
    public NResponse postRescheduleMeeting(long meetingId, long requesteeId, long date, long timeFrom, long timeTo, String message) {
        setMyHeaders();

        try {
            NJSONObject json = new NJSONObject();
            json.put("requestee_id", requesteeId);
            json.put("container_id", date);
            json.put("location_id", timeFrom);
            json.put("slot_id", timeTo);
            if(message!= null) {
                json.put("comment", message);
            }else{
                json.put("comment", "");
            }

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/meeting/" + meetingId + "/reschedule", json);
        } catch (Exception e) {
            NLog.e(TAG + "postBlockAdd", e);
            return null;
        }
    }

    public NResponse postDeclineMeeting(long meetingId, long status, long requesteeId, String message) {
        setMyHeaders();

        try {
            NJSONObject json = new NJSONObject();
            json.put("requestee_id", requesteeId);
            json.put("type", message);
            json.put("status", status);

            return curlHttpPost(App.getInstance().WEBSERVICE_URL + "/meeting/" + meetingId + "/decline", json);
        } catch (Exception e) {
            NLog.e(TAG + "postBlockAdd", e);
            return null;
        }
    }

    public NResponse deleteArchiveMeeting(long ID) {
        setMyHeaders();
        try {
            return curlHttpDelete(App.getInstance().WEBSERVICE_URL + "/meeting/" + ID + "/archive");
        } catch (Exception e) {
            NLog.e(TAG + "deleteMatch", e);
            return null;
        }
    }

    /**
     * Fetches the free meeting slots toward one user, id in the path.
     */
    public NResponse getMeetingAvailableSlots(long userID) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/meeting/slots/to_user/" + userID);
        } catch (Exception e) {
            NLog.e(TAG + "getMeetingAvailableSlots", e);
            return null;
        }
    }

    public NResponse getMeetingAvailability(long userID) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/meeting/user/" + userID + "/availability");
        } catch (Exception e) {
            NLog.e(TAG + "getMeetingAvailability", e);
            return null;
        }
    }

    public NResponse getMeetingsWithUser(long userID) {
        setMyHeaders();
        try {
            return curlHttpGet(App.getInstance().WEBSERVICE_URL + "/meeting/to_user/" + userID);
        } catch (Exception e) {
            NLog.e(TAG + "getMeetingAvailability", e);
            return null;
        }
    }
    //endregion MEETING

    // region TRANSLATION
    public int getTranslation() {
        // Returns the HTTP response code, 997 when the request could not be made, or 998 when
        // handling the response failed; on success the parsed translation is stored in App.data.
        NResponse response;
        try {
            // setup headers
            ArrayList<BasicHeader> translationHeaders = new ArrayList<>();
            // Uses its own header list built from the App translation constants instead of
            // setMyHeaders, so no user or device headers go with this request; the request below
            // calls super.curlHttpGet so that the override does not replace these headers.
            translationHeaders.add(new BasicHeader("X-Application-Id", App.TRANSLATION_APPLICATION_ID));
            translationHeaders.add(new BasicHeader("X-Rest-Api-Key", App.TRANSLATION_REST_API_KEY));
            translationHeaders.add(new BasicHeader("Accept-Language", App.TRANSLATION_ACCEPT_LANGUAGE));
            translationHeaders.add(new BasicHeader("Cache-Control", App.TRANSLATION_CACHE_CONTORL));
            translationHeaders.add(new BasicHeader("Postman-Token", App.TRANSLATION_POSTMAN_TOKEN));
            setMyHeaderArrayList(translationHeaders);

            //check if available in supportedLocales, otherwise fall back to the default locale
            String locale  = Locale.getDefault().toString().replace("_","-").toLowerCase();
            // The locale is normalized before the check, so en_US becomes en-us. It is also kept
            // when getDefaultLocale returns null, so an unsupported locale is then sent as it is.
            if(Properties.getInstance().getSupportedLocales().contains(locale) || !(Properties.getInstance().getDefaultLocale() != null)) {
                //use locale
            }else{
                locale = Properties.getInstance().getDefaultLocale();
            }
            //replace placeholder <locale>
            String url = App.getInstance().WEBSERVICE_TRANSLATION_URL.replace("<locale>", locale);

            response = super.curlHttpGet(url);
        } catch (Exception ex) {
            NLog.e(TAG + " getTranslation connection" , ex);
            return 997;
        }
        try {
            // Only a successful response is parsed and stored; any other response still returns
            // its code and leaves App.data untouched.
            if (NWebserviceConstants.isApiSuccess(response)) {
                Translation translation = Parser.parseTranslation(response.getResponseJson());
                App.data.setTranslation(translation);
            }
            // A null response throws here or in the parse step and is reported as 998.
            return response.getResponseCode();
        } catch (Exception ex) {
            NLog.e(TAG + " getTranslation parse" , ex);
            return 998;
        }
    }
    //endregion TRANSLATION
}
