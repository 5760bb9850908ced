/*
 * Maps one thing from the backend onto fields through Gson, with each wire key given by its
 * SerializedName, so Java names can change without touching the JSON. Nearly every field is
 * read-only after parsing; rtms, connectionWithUser and meetingWithUser have setters, so callers
 * can replace or attach those values later. Because User is Serializable, Java serialization of a
 * User also writes every nested object, so Sessions, ExtraInfo, Rtm and the other nested types
 * must be serializable too or it fails.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.zenredor.util.model.ExtraInfo;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A thing of the backend (person, exhibitor, product or speaker) as the profile cards, lists and
 * swipe deck read it. connectionWithUser and meetingWithUser are not sent: the app sets them from
 * its own calls.
 */
public class User implements Serializable {

    /**
     * Boxed Long, so this is null when the response has no id, and two ids need equals rather than
     * == once they leave the small cached range.
     */
    @SerializedName("id")
    @Expose
    private Long id;
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("first_name")
    @Expose
    private String firstName;
    @SerializedName("last_name")
    @Expose
    private String lastName;
    @SerializedName("headline")
    @Expose
    private String headline;
    @SerializedName("summary")
    @Expose
    private String summary;
    @SerializedName("location")
    @Expose
    private String location;
    @SerializedName("job_title")
    @Expose
    private String jobTitle;
    @SerializedName("company_name")
    @Expose
    private String companyName;
    @SerializedName("picture_url")
    @Expose
    private String pictureUrl;
    @SerializedName("type_key")
    @Expose
    private String typeKey;
    @SerializedName("type_key_translation")
    @Expose
    private String typeKeyTranslation;
    @SerializedName("profile_category")
    @Expose
    private String profileCategory;
    @SerializedName("default_meeting_location")
    @Expose
    private String defaultMeetingLocation;
    @SerializedName("default_meeting_location_external_id")
    @Expose
    private String defaultMeetingLocationExternalId;
    /**
     * Read as a plain int, so an absent can_meet reads as 0, and the getter hands back the raw
     * number with no mapping to a boolean.
     */
    @SerializedName("can_meet")
    @Expose
    private int canMeet;
    /**
     * Primitive, so a missing can_swipe reads as false.
     */
    @SerializedName("can_swipe")
    @Expose
    private boolean canSwipe;
    /**
     * Like canMeet, this is kept as the raw int sent, and it is 0 when absent.
     */
    @SerializedName("did_answer_yes")
    @Expose
    private int didAnswerYes;
    /**
     * Primitive, so it is false when the key is absent.
     */
    @SerializedName("promoted")
    @Expose
    private boolean promoted;
    /**
     * The wire key is "rtm" while the field and getter say rtms; setRtms swaps the whole list
     * reference without copying it.
     */
    @SerializedName("rtm")
    @Expose
    private ArrayList<Rtm> rtms;
    /**
     * Boxed Double, so it is null when the response leaves out rtm_score.
     */
    @SerializedName("rtm_score")
    @Expose
    private Double rtmScore;
    @SerializedName("extra_info")
    @Expose
    private ExtraInfo extraInfo;
    @SerializedName("relationships")
    @Expose
    private ArrayList<Relationship> relationships;
    /**
     * A nested object, not a list: the session list sits one level down, reached through
     * getSessions().getSessions(), and either step can be null.
     */
    @SerializedName("sessions")
    @Expose
    private Sessions sessions;
    /**
     * Lists such as this are null, not empty, when the key is missing, so check them before
     * iterating.
     */
    @SerializedName("common_connections")
    @Expose
    private ArrayList<CommonConnection> commonConnections;
    @SerializedName("common_containers")
    @Expose
    private ArrayList<Container> commonContainers;
    /**
     * JobIndustryDeserializer builds this wrapper from a plain string value with getAsString.
     */
    @SerializedName("job_industry")
    @Expose
    private UserJobIndustry jobIndustry;
    private Connection connectionWithUser;
    private Meeting meetingWithUser;

    public Long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getHeadline() {
        return headline;
    }

    public String getSummary() {
        return summary;
    }

    public String getLocation() {
        return location;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public String getCompanyName() {
        return companyName;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public String getTypeKey() {
        return typeKey;
    }

    public String getTypeKeyTranslation() {
        return typeKeyTranslation;
    }

    public String getProfileCategory() {
        return profileCategory;
    }

    public String getDefaultMeetingLocation() {
        return defaultMeetingLocation;
    }

    public String getDefaultMeetingLocationExternalId() {
        return defaultMeetingLocationExternalId;
    }

    public int getCanMeet() {
        return canMeet;
    }

    public boolean isCanSwipe() {
        return canSwipe;
    }

    public int getDidAnswerYes() {
        return didAnswerYes;
    }

    public boolean isPromoted() {
        return promoted;
    }

    public ArrayList<Rtm> getRtms() {
        return rtms;
    }

    public void setRtms(ArrayList<Rtm> rtms) {
        this.rtms = rtms;
    }

    public Double getRtmScore() {
        return rtmScore;
    }

    public ExtraInfo getExtraInfo() {
        return extraInfo;
    }

    public ArrayList<Relationship> getRelationships() {
        return relationships;
    }

    public Sessions getSessions() {
        return sessions;
    }

    public ArrayList<CommonConnection> getCommonConnections() {
        return commonConnections;
    }

    public ArrayList<Container> getCommonContainers() {
        return commonContainers;
    }

    public UserJobIndustry getJobIndustry() {
        return jobIndustry;
    }

    public Connection getConnectionWithUser() {
        return connectionWithUser;
    }

    public void setConnectionWithUser(Connection connectionWithUser) {
        this.connectionWithUser = connectionWithUser;
    }

    public Meeting getMeetingWithUser() {
        return meetingWithUser;
    }

    public void setMeetingWithUser(Meeting meetingWithUser) {
        this.meetingWithUser = meetingWithUser;
    }
}
