/*
 * Models one person's profile together with matching data such as common connections, skills,
 * communities and answers. parseFrom builds an instance from JSON: it reads the scalar keys and
 * the position and skill arrays, passes them to the long constructor, then applies setters for the
 * optional keys. updateUser merges another instance into this one field by field. answeredIds is a
 * list with an expiry that addAnsweredId and hasAnsweredId recreate on demand. Some reads depend
 * on the shared App.data translations, and parseFrom also writes the swipe-active community id
 * back into App.data.
 */
package com.zenredor.util.model;

import com.zenredor.App;

import dk.taltaren.models.NArrayList;
import dk.taltaren.utils.NLog;
import dk.taltaren.utils.date.NDateParser;
import dk.taltaren.webservice.parser.NJSONArray;
import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements Serializable, so every non-transient field type (PositionList, Community, Wef,
 * NArrayList and the others) must itself be serializable, or serializing an instance throws
 * NotSerializableException.
 */
public class User implements Serializable {
    /**
     * Log tag used by parseFrom when it logs the parsed grip strength.
     */
    public static final String TAG = "User";

    /**
     * Stored as a long, but parseFrom reads it with getInt, so ids from JSON are limited to the
     * int range.
     */
    private long id;
    private String summary;
    private String headline;
    private String linkedInId;
    private String fullName;
    private String location;
    private String email;
    private String profileImage;
    private String oneLiner;
    private String accessToken;
    private double lat;
    private double lng;
    private double distance;
    /**
     * Stays null when the constructor receives a null, empty or unparsable string; getMatchedTime
     * then returns null.
     */
    private Calendar matchedTime;
    private PositionList positionsList;
    private SkillList skillsList;
    /**
     * Null until the first answer call. addAnsweredId and hasAnsweredId replace it with a fresh,
     * newly stamped list once isOutdated() reports true, so answers older than
     * App.SAVED_ANSWERS_CACHE_TIME are dropped.
     */
    private NArrayList<Long> answeredIds;
    private boolean didAnswerYes;
    private boolean hasAnswered;
    /**
     * The three settings start at 1 and are turned into percentages by multiplying by 50, so 1
     * gives 50 and 2 gives 100.
     */
    private int settingsDistance = 1;
    private int settingsCommonInterests = 1;
    private int settingsCommonSkills = 1;
    /**
     * Counts come straight from the JSON count keys and are kept apart from the lists, so they
     * need not match the size of commonConnections or commonSkillsList.
     */
    private int commonConnectionsNumber = 0;
    private int commonSkillsNumber = 0;
    private ConnectionList commonConnections;
    private SkillList commonSkillsList;
    private Community community;
    private Community matchedInCommunity;
    private int actionNeededMeetings = 0;
    private int gripStrength = 0;
    private String facebookId;
    private Position currentPosition;
    private Wef wef;
    /**
     * Created non-null so getCommonCommunities never returns null; parseFrom clears and fills this
     * same instance, and callers get the live list, not a copy.
     */
    private ArrayList<Community> commonCommunities = new ArrayList<>();
    private String NAId;
    private String pubicLinkedInProfileUrl;
    private String profileCategory;
    private String industry;
    private double rtmScore;
    private NArrayList<RTMModel> rtmList;
    private ArrayList<Relationship> relationship;
    private String defaultMeetingLocation;
    private ExtraInfo extraInfo;
    /**
     * canMeet and canSwipe default to false, and lastCommunitySwipedId to 0, until parseFrom or a
     * setter assigns them.
     */
    private boolean canMeet;
    private boolean canSwipe;
    private int lastCommunitySwipedId;

    //region WEF related
    public Type getUserType() {
        // Checks run in a fixed order: wef first, then facebookId, then linkedInId, with GRIPCODE
        // as the fallback. A user with both a Facebook and a LinkedIn id gives FACEBOOK.
        // Whitespace-only ids count as absent because isNotBlank rejects them.
        if (getWef() != null) {
            return Type.GRIPCODE;
        } else if (StringUtils.isNotBlank(getFacebookId())) {
            return Type.FACEBOOK;
        } else if (StringUtils.isNotBlank(getLinkedInId())) {
            return Type.LINKEDIN;
        }
        return Type.GRIPCODE;
    }

    public ArrayList<Community> getCommonCommunities() {
        return commonCommunities;
    }

    public enum Type {
        GRIPCODE,
        LINKEDIN,
        FACEBOOK
    }

    public Wef getWef() {
        return wef;
    }

    public void setWef(Wef wef) {
        this.wef = wef;
    }

    /**
     * Same test as the first branch of getUserType, so every user for which this is true has type
     * GRIPCODE.
     */
    public boolean isWefUser() {
        return getWef() != null;
    }
    //endregion

    public User(long id, String summary, String headline, String linkedInId, String fullName, String location, String email, String profileImage, String accessToken, String oneLiner, double lat, double lng, double distance, int settingsDistance, int settingsCommonInterests, int settingsCommonSkills, boolean didAnswerYes, boolean hasAnswered, PositionList positionsList, SkillList skillsList, String matchedTime, int commonConnectionsNumber, int commonSkillsNumber) {
        // The constructor fills only the fields named in its parameters. community, wef,
        // facebookId, currentPosition, commonCommunities contents and the rest keep their defaults
        // until parseFrom calls the matching setters.
        super();

        this.id = id;
        this.summary = summary;
        this.headline = headline;
        this.linkedInId = linkedInId;
        this.fullName = fullName;
        this.location = location;
        this.email = email;
        this.profileImage = profileImage;
        this.accessToken = accessToken;
        this.oneLiner = oneLiner;
        this.lat = lat;
        this.lng = lng;
        this.distance = distance;
        this.settingsDistance = settingsDistance;
        this.settingsCommonInterests = settingsCommonInterests;
        this.settingsCommonSkills = settingsCommonSkills;
        this.didAnswerYes = didAnswerYes;
        this.hasAnswered = hasAnswered;
        this.positionsList = positionsList;
        this.skillsList = skillsList;
        this.commonConnectionsNumber = commonConnectionsNumber;
        this.commonSkillsNumber = commonSkillsNumber;

        // Null and empty strings leave matchedTime null. A ParseException is printed and
        // swallowed, so a bad date string never stops construction and simply leaves the field
        // null.
        if(matchedTime != null) {
            try {
                if (matchedTime.length() > 0)
                    this.matchedTime = NDateParser.stringToCalendar(matchedTime);
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Copies almost every field from the other user. matchedTime, actionNeededMeetings,
     * commonSkillsList, commonCommunities, NAId, relationship, defaultMeetingLocation, extraInfo,
     * canMeet, canSwipe and lastCommunitySwipedId keep their current values. List and object
     * fields are assigned by reference, so both users then share the same instances.
     */
    public void updateUser(User user) {
        id = user.getId();
        summary = user.getSummary();
        headline = user.getHeadline();
        linkedInId = user.getLinkedInId();
        facebookId = user.getFacebookId();
        industry = user.getIndustry();
        pubicLinkedInProfileUrl = user.getPubicLinkedInProfileUrl();
        fullName = user.getName();
        email = user.getEmail();
        profileImage = user.getProfileImage();
        // A null or empty incoming access token keeps the current one, so merging a profile fetched
        // without a token does not discard the stored token.
        if(StringUtils.isNotEmpty(user.getAccessToken())) {
            accessToken = user.getAccessToken();
        }
        lat = user.getLat();
        lng = user.getLng();
        positionsList = user.getPositionsList();
        skillsList = user.getSkillsList();
        // getOneliner swaps a blank one-liner for the translated default, and it also writes that
        // default into the source user's field.
        oneLiner = user.getOneliner();
        location = user.getLocation();
        distance = user.getDistance();
        settingsDistance = user.getSettingsDistance();
        settingsCommonInterests = user.getSettingsCommonInterests();
        settingsCommonSkills = user.getSettingsCommonSkills();
        commonConnectionsNumber = user.getCommonConnectionsNumber();
        commonSkillsNumber = user.getCommonSkillsNumber();
        didAnswerYes = user.isDidAnswerYes();
        hasAnswered = user.hasAnswered();
        commonConnections = user.getCommonConnections();
        // Answers are merged only when the incoming list is non-empty, so a null or empty incoming
        // list leaves the current answers as they are. An existing list is cleared and refilled in
        // place and keeps its original load stamp and cache time. Only a missing list gets a fresh
        // stamp.
        if (user.answeredIds != null && user.answeredIds.size() > 0) {
            if (answeredIds == null) {
                answeredIds = new NArrayList<>();
                answeredIds.setLastLoadedUnix();
                answeredIds.setCacheTime(App.SAVED_ANSWERS_CACHE_TIME);
            }
            answeredIds.clear();
            answeredIds.addAll(user.answeredIds);
        }
        community = user.getCommunity();
        matchedInCommunity = user.getMatchedInCommunity();
        gripStrength = user.getGripStrength();
        currentPosition = user.getCurrentPosition();
        wef = user.getWef();
        profileCategory = user.getProfileCategory();
        rtmScore = user.getRtmScore();
        rtmList = user.getRtmList();
    }

    public int getActionNeededMeetings() {
        return actionNeededMeetings;
    }

    public void setActionNeededMeetings(int actionNeededMeetings) {
        this.actionNeededMeetings = actionNeededMeetings;
    }

    /**
     * Decrements and returns the new count with no lower bound, so calling it at 0 gives -1.
     */
    public int setActionNeededMeetingsMinusOne() {
        actionNeededMeetings--;
        return actionNeededMeetings;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public long getId() {
        return id;
    }

    public String getSummary() {
        return summary;
    }

    public String getHeadline() {
        return headline;
    }

    public String getLinkedInId() {
        return linkedInId;
    }

    public String getName() {
        return fullName;
    }

    public String getEmail() {
        return email;
    }

    public String getProfileImage() {
        return StringUtils.isBlank(profileImage) ? "http://" : profileImage;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public double getLat() {
        return lat;
    }

    public double getLng() {
        return lng;
    }

    public int getSettingsDistance() {
        return settingsDistance;
    }

    public int getSettingsCommonInterests() {
        return settingsCommonInterests;
    }

    public int getSettingsCommonSkills() {
        return settingsCommonSkills;
    }

    public void setSettingsCommonSkills(int settingsCommonSkills) {
        this.settingsCommonSkills = settingsCommonSkills;
    }

    public void setSettingsCommonInterests(int settingsCommonInterests) {
        this.settingsCommonInterests = settingsCommonInterests;
    }

    public void setSettingsDistance(int settingsDistance) {
        this.settingsDistance = settingsDistance;
    }

    /**
     * Maps the setting to a percentage, for example settingsDistance 2 gives 100. The same rule
     * applies to the two getters below.
     */
    public int getSettings1Percentage() {
        return getSettingsDistance() * 50;
    }

    public int getSettings2Percentage() {
        return getSettingsCommonInterests() * 50;
    }

    public int getSettings3Percentage() {
        return getSettingsCommonSkills() * 50;
    }

    public double getDistance() {
        return distance;
    }

    public String getLocation() {
        return location;
    }

    public boolean isDidAnswerYes() {
        return didAnswerYes;
    }

    public boolean hasAnswered() {
        return hasAnswered;
    }

    public void setHasAnswered(boolean hasAnswered) {
        this.hasAnswered = hasAnswered;
    }

    public String getOneliner() {
        // On the first blank read this replaces the stored value with the translated "no
        // one-liner" text and keeps it, so it needs App.data and its translation to be loaded.
        // Later reads return the stored text directly.
        if (oneLiner == null || StringUtils.isBlank(oneLiner))
            oneLiner = App.data.getTranslation().profileNoOneliner;
        return oneLiner;
    }

    public String getMatchedTime() {
        if (matchedTime == null)
            return null;

        // Builds a new formatter on each call and uses the device's default locale, so the month
        // name follows the system language.
        SimpleDateFormat dateFormat = new SimpleDateFormat("d. MMM yyyy", Locale.getDefault());
        return dateFormat.format(matchedTime.getTime());
    }

    public PositionList getPositionsList() {
        return positionsList;
    }

    public void setPositionsList(PositionList positionsList) {
        this.positionsList = positionsList;
    }

    public SkillList getSkillsList() {
        return skillsList;
    }

    public void setSkillsList(SkillList skillsList) {
        this.skillsList = skillsList;
    }

    public void addAnsweredId(long id) {
        // Starts a fresh, stamped list when none exists or the cached one has expired, so expired
        // ids are lost before the new id is added. Duplicate ids are not checked and can be added
        // more than once.
        if (answeredIds == null || answeredIds.isOutdated()) {
            answeredIds = new NArrayList<>();
            answeredIds.setLastLoadedUnix();
            answeredIds.setCacheTime(App.SAVED_ANSWERS_CACHE_TIME);
        }
        answeredIds.add(id);
    }

    public boolean hasAnsweredId(long other) {
        // Resets the list under the same rule as addAnsweredId and returns false straight away in
        // that case. Otherwise it scans the ids one by one, so the cost grows with the number of
        // answers.
        if (answeredIds == null || answeredIds.isOutdated()) {
            answeredIds = new NArrayList<>();
            answeredIds.setLastLoadedUnix();
            answeredIds.setCacheTime(App.SAVED_ANSWERS_CACHE_TIME);
            return false;
        }

        for (long id : answeredIds) {
            if (id == other)
                return true;
        }
        return false;
    }

    public int getCommonConnectionsNumber() {
        return commonConnectionsNumber;
    }

    public int getCommonSkillsNumber() {
        return commonSkillsNumber;
    }

    public Community getCommunity() {
        return community;
    }

    public void setCommunity(Community community) {
        this.community = community;
    }

    public ConnectionList getCommonConnections() {
        return commonConnections;
    }

    public void setCommonConnections(ConnectionList commonConnections) {
        this.commonConnections = commonConnections;
    }

    public SkillList getCommonSkillsList() {
        return commonSkillsList;
    }

    public void setCommonSkillsList(SkillList commonSkillsList) {
        this.commonSkillsList = commonSkillsList;
    }

    public Community getMatchedInCommunity() {
        return matchedInCommunity;
    }

    public void setMatchedInCommunity(Community matchedInCommunity) {
        this.matchedInCommunity = matchedInCommunity;
    }

    public int getGripStrength() {
        return gripStrength;
    }

    public void setGripStrength(int gripStrength) {
        this.gripStrength = gripStrength;
    }

    public Position getCurrentPosition() {
        return currentPosition;
    }

    public void setCurrentPosition(Position currentPosition) {
        this.currentPosition = currentPosition;
    }

    public String getNAId() {
        return NAId;
    }

    public void setNAId(String NAId) {
        this.NAId = NAId;
    }

    public String getPubicLinkedInProfileUrl() {
        return pubicLinkedInProfileUrl;
    }

    public void setPubicLinkedInProfileUrl(String pubicLinkedInProfileUrl) {
        this.pubicLinkedInProfileUrl = pubicLinkedInProfileUrl;
    }

    public int getLastCommunitySwipedId() {
        return lastCommunitySwipedId;
    }

    public void setLastCommunitySwipedId(int lastCommunitySwipedId) {
        this.lastCommunitySwipedId = lastCommunitySwipedId;
    }

    public String getProfileCategory() {
        return profileCategory;
    }

    public void setProfileCategory(String profileCategory) {
        this.profileCategory = profileCategory;
    }

    public String getIndustry() {
        return industry;
    }

    public void setIndustry(String industry) {
        this.industry = industry;
    }

    public double getRtmScore() {
        return rtmScore;
    }

    public void setRtmScore(double rtmScore) {
        this.rtmScore = rtmScore;
    }

    public NArrayList<RTMModel> getRtmList() {
        return rtmList;
    }

    public void setRtmList(NArrayList<RTMModel> rtmList) {
        this.rtmList = rtmList;
    }

    public ArrayList<Relationship> getRelationship() {
        return relationship;
    }

    public void setRelationship(ArrayList<Relationship> relationship) {
        this.relationship = relationship;
    }

    public String getDefaultMeetingLocation() {
        return defaultMeetingLocation;
    }

    public void setDefaultMeetingLocation(String defaultMeetingLocation) {
        this.defaultMeetingLocation = defaultMeetingLocation;
    }

    public boolean isCanMeet() {
        return canMeet;
    }

    public void setCanMeet(boolean canMeet) {
        this.canMeet = canMeet;
    }

    public boolean isCanSwipe() {
        return canSwipe;
    }

    public void setCanSwipe(boolean canSwipe) {
        this.canSwipe = canSwipe;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public void setExtraInfo(ExtraInfo extraInfo) {
        this.extraInfo = extraInfo;
    }

    /**
     * Converts the org.json object to an NJSONObject by round-tripping it through its string form,
     * then delegates to the NJSONObject overload.
     */
    public static User parseFrom(JSONObject json) throws JSONException {
        return User.parseFrom(new NJSONObject(json.toString()));
    }

    /**
     * Parses in two phases. First come the values the constructor needs, including the positions
     * and skills arrays. After construction, each optional key is applied through a setter only
     * when it is present and non-null, so missing keys leave the constructor defaults in place.
     */
    public static User parseFrom(NJSONObject json) throws JSONException {
        int id;
        String oneLiner;
        String accessToken;
        String summary;
        String headline;
        String linkedInId;
        String name;
        String email;
        String profileImage;
        String location;
        String matchedTime;
        double lat;
        double lng;
        double distance;
        int settingDistance;
        int settingCommonInterests;
        int settingCommonSkills;
        int commonConnectionsInt = 0;
        int commonSkillsInt = 0;
        boolean hasAnswered;
        boolean didAnswerYes;
        PositionList positionsList;
        SkillList skillsList;
        ConnectionList commonConnections;
        SkillList commonSkillsList;
        NJSONArray jArr;
        int i = 0;

        // id, location and name are read with get* and cause a JSONException when missing. Every
        // other key uses an opt* read or a presence check.
        id = json.getInt("id");
        location = json.getString("location");
        // A missing summary falls back to the translated "no bio" text, which requires App.data to
        // be loaded before parsing.
        summary = json.optString("summary", App.data.getTranslation().profileNoBio);
        headline = json.optString("headline", "");
        // When headline is empty and current_position is present, the headline is built from the
        // position's title and company name on two lines. For example, title "Engineer" and
        // company "Studio" give "Engineer\nStudio".
        if (!json.isNull("current_position") && (headline == null || headline.equals(""))) {
            NJSONObject curPos = json.getJSONObject("current_position");
            headline = curPos.optString("title") + "\n" + curPos.optString("company_name");
        }
        linkedInId = json.optString("linked_in_id");
        name = json.getString("name");
        oneLiner = json.optString("one_liner", App.data.getTranslation().profileNoOneliner);
        email = json.optString("email");
        profileImage = json.optString("profile_image_url", null);
        accessToken = json.optString("access_token");
        lat = json.optDouble("lat");
        lng = json.optDouble("lng");
        distance = json.optDouble("distance");
        settingDistance = json.optInt("setting_distance");
        settingCommonInterests = json.optInt("setting_common_interrests");
        settingCommonSkills = json.optInt("setting_common_skills");
        hasAnswered = json.optBoolean("has_answered");
        didAnswerYes = json.optBoolean("did_answer_yes");
        // The raw string goes to the constructor, which treats null or empty as no match time and
        // parses anything else.
        matchedTime = json.optString("matched_time");
        commonConnectionsInt = json.optInt("common_connection_count");
        commonSkillsInt = json.optInt("common_skill_count");

        // All four lists are always created, so positionsList and skillsList are never null after
        // parsing, even when their keys are missing. The two common lists are attached only when
        // their keys are present.
        positionsList = new PositionList();
        skillsList = new SkillList();
        commonSkillsList = new SkillList();
        commonConnections = new ConnectionList();
        if (!json.isNull("positions")) {
            jArr = json.getJSONArray("positions");
            for (i = 0; i < jArr.length(); i++) {
                // Each array element must be an object; Position.parseFrom and Skill.parseFrom
                // below build one entry per element, in array order.
                Position position = Position.parseFrom(jArr.getJSONObject(i));
                positionsList.add(position);
            }
        }
        if (!json.isNull("skills")) {
            jArr = json.getJSONArray("skills");
            for (i = 0; i < jArr.length(); i++) {
                Skill skill = Skill.parseFrom(jArr.getJSONObject(i));
                skillsList.add(skill);
            }
        }
        // Construction has to come before the setter calls below, because they all work on this
        // instance.
        User user = new User(id, summary, headline, linkedInId, name, location, email, profileImage, accessToken, oneLiner, lat, lng, distance,
                settingDistance, settingCommonInterests, settingCommonSkills, didAnswerYes, hasAnswered, positionsList, skillsList, matchedTime, commonConnectionsInt, commonSkillsInt);
        if (!json.isNull("action_needed_meetings")) {
            // The count sits inside an object under the key "data", which defaults to 0 when that
            // inner key is missing.
            user.setActionNeededMeetings(json.optJSONObject("action_needed_meetings").optInt("data", 0));
        }
        if (!json.isNull("community")) {
            Community community = Community.parseFrom(json.getJSONObject("community"));
            user.setCommunity(community);
        }
        if (!json.isNull("matched_in_community")) {
            Community community = Community.parseFrom(json.getJSONObject("matched_in_community"));
            user.setMatchedInCommunity(community);
        }
        if (!json.isNull("common_connections")) {
            jArr = json.getJSONArray("common_connections");
            for (i = 0; i < jArr.length(); i++) {
                Connection connection = Connection.parseFrom(jArr.getJSONObject(i));
                commonConnections.add(connection);
            }
            user.setCommonConnections(commonConnections);
        }
        if (!json.isNull("common_skills")) {
            jArr = json.getJSONArray("common_skills");
            for (i = 0; i < jArr.length(); i++) {
                Skill skill = Skill.parseFrom(jArr.getJSONObject(i));
                commonSkillsList.add(skill);
            }
            user.setCommonSkillsList(commonSkillsList);
        }
        // current_position is read a second time here to set currentPosition, apart from its use
        // for the headline fallback above.
        if (!json.isNull("current_position")) {
            Position currentPosition = Position.parseFrom(json.getJSONObject("current_position"));
            user.setCurrentPosition(currentPosition);
        }
        if (!json.isNull("facebook_id")) {
            user.setFacebookId(json.optString("facebook_id"));
        }
        if (!json.isNull("wef")) {
            // The wef object is converted back into an org.json JSONObject through its string
            // form, because Wef.parseFrom takes that type.
            user.setWef(Wef.parseFrom(new JSONObject(json.getJSONObject("wef").toString())));
        }
        // Both has() and isNull() are checked here. The list is cleared first so
        // parsing never appends to earlier entries.
        if (json.has("common_communities") && !json.isNull("common_communities")) {
            NJSONArray jsonCommonCommunities = json.getJSONArray("common_communities");
            user.getCommonCommunities().clear();

            for (int j = 0; j < jsonCommonCommunities.length(); j++) {
                Community community = Community.parseFrom(jsonCommonCommunities.getJSONObject(j));
                user.getCommonCommunities().add(community);
            }
        }
        // Only presence is checked for this key, unlike the keys that follow, which also require a
        // non-null value.
        if (json.has("newaer_id")) {
            user.setNAId(json.getString("newaer_id"));
        }
        if (json.has("profile_url") && !json.isNull("profile_url")) {
            user.setPubicLinkedInProfileUrl(json.getString("profile_url"));
        }
        if (json.has("profile_category") && !json.isNull("profile_category")) {
            user.setProfileCategory(json.getString("profile_category"));
        }
        if (json.has("industry") && !json.isNull("industry")) {
            user.setIndustry(json.getString("industry"));
        }
        // The rtm array is turned into a new NArrayList in array order, and the whole list
        // replaces the user's rtmList.
        if (json.has("rtm") && !json.isNull("rtm")) {
            NJSONArray njArr = json.getJSONArray("rtm");
            NArrayList<RTMModel> rtmList = new NArrayList<>();
            for (int y = 0; y < njArr.length(); y++) {
                RTMModel r = RTMModel.parseFrom(njArr.getNJSONObject(y));
                rtmList.add(r);
            }
            user.setRtmList(rtmList);
        }
        if (json.has("rtm_score") && !json.isNull("rtm_score")) {
            user.setRtmScore(json.getDouble("rtm_score"));
        }
        // ExtraInfo is parsed only when the key holds an object; any other value leaves extraInfo
        // null.
        if (json.optNJSONObject("extra_info") != null) {
            user.setExtraInfo(ExtraInfo.parseFrom(json.optNJSONObject("extra_info")));
        }
        // Always assigned, so a missing key yields optString's default rather than leaving the
        // field untouched.
        user.setDefaultMeetingLocation(json.optString("default_meeting_location"));
        // The relationships array is fetched again on each pass of the loop, and its elements are
        // added in array order.
        if (json.optJSONArray("relationships") != null) {
            ArrayList<Relationship> relationship = new ArrayList<>();
            for (int k = 0; k < json.optJSONArray("relationships").length(); k++) {
                relationship.add(Relationship.parseFrom(json.optJSONArray("relationships").optJSONObject(k)));
            }
            user.setRelationship(relationship);
        }
        // canMeet and canSwipe default to false, and grip strength to 0, when their keys are
        // missing.
        user.setCanMeet(json.optBoolean("can_meet", false));
        user.setCanSwipe(json.optBoolean("can_swipe", false));
        user.setGripStrength(json.optInt("grip_strength", 0));
        NLog.i(TAG, "Grip Strength: " + user.getGripStrength());

        // Besides setting the field, this writes the id into the shared App.data. Each parsed user
        // that carries current_community_id overwrites the app-wide value, so the last one parsed
        // wins.
        if (json.has("current_community_id") && !json.isNull("current_community_id")) {
            user.setLastCommunitySwipedId(json.getInt("current_community_id"));
            App.data.setSwipeActiveCommunityId(json.getInt("current_community_id"));
        }
        return user;
    }
}
