/*
 * Holds the signed-in account as Gson parses it, including the token that other calls need. Unlike
 * User, it keeps mutable state: the current container and the unread message count have setters,
 * so the app can update them locally without a new fetch.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The logged-in user as login calls and "me" return it, with its access token.
 */
public class UserLogged {

    /**
     * Primitive long, so a response without id reads as 0.
     */
    @SerializedName("id")
    @Expose
    private long id;
    /**
     * Null when the response omits access_token; nothing in this class checks for that.
     */
    @SerializedName("access_token")
    @Expose
    private String accessToken;
    @SerializedName("registration_id")
    @Expose
    private String registrationId;
    @SerializedName("email")
    @Expose
    private String email;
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
    /**
     * Also returned by getLastCommunitySwipedId, so setCurrentContainerId changes both answers at
     * once.
     */
    @SerializedName("current_container_id")
    @Expose
    private int currentContainerId;
    /**
     * Starts as an empty list. Gson builds the object through its no-argument constructor, so the
     * list stays empty when the key is absent, but an explicit null in the response replaces it
     * with null.
     */
    @SerializedName("positions")
    @Expose
    private ArrayList<Position> positions = new ArrayList<>();
    /**
     * Primitive, so it is 0 when absent; setUnreadMessagesCount replaces the parsed value outright
     * rather than adding to it.
     */
    @SerializedName("unread_messages_count")
    @Expose
    private int unreadMessagesCount;
    @SerializedName("consent")
    @Expose
    private Boolean consent;

    public long getId() {
        return id;
    }

    public String getAccessToken() {
        return accessToken;
    }

    public String getRegistrationId() {
        return registrationId;
    }

    public String getEmail() {
        return email;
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

    public int getCurrentContainerId() {
        return currentContainerId;
    }

    public void setCurrentContainerId(int currentContainerId) {
        this.currentContainerId = currentContainerId;
    }

    /** The community the user swipes in: the current container. */
    public int getLastCommunitySwipedId() {
        return currentContainerId;
    }

    public ArrayList<Position> getPositions() {
        return positions;
    }

    public int getUnreadMessagesCount() {
        return unreadMessagesCount;
    }

    public void setUnreadMessagesCount(int unreadMessagesCount) {
        this.unreadMessagesCount = unreadMessagesCount;
    }

    /** The user's answer to the data consent form, null until the user answers it. */
    public Boolean getConsent() {
        return consent;
    }
}
