/*
 * Carries a configuration record that Gson fills from JSON by reflection, with plain getters and
 * setters around the fields. Gson matches each field to the key named in its @SerializedName. No
 * constructor is declared, so the default one leaves every field null until Gson or a setter
 * assigns it. Keys absent from the JSON keep their null, which matters most for the Integer fields
 * that callers may unbox. Implementing Serializable lets a whole instance go through Java
 * serialization, together with its nested menu and search objects.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Config implements Serializable {

    /**
     * JSON keys do not always match field names, as with "primary_color" for primaryColor. A field
     * can be renamed without touching the JSON, but editing the annotation value changes which key
     * Gson reads and writes.
     */
    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("communityID")
    @Expose
    private String communityID;
    @SerializedName("logo")
    @Expose
    private String logo;
    @SerializedName("primary_color")
    @Expose
    private String primaryColor;
    @SerializedName("right_navigation_menu")
    @Expose
    private RightNavigationMenu rightNavigationMenu;
    /**
     * skipSocial and the other Integer fields below are boxed, so a missing key stays null rather
     * than becoming 0. Unboxing a null one into an int throws NullPointerException, so check for
     * null first.
     */
    @SerializedName("skip_social")
    @Expose
    private Integer skipSocial;
    /**
     * Starts null and stays null when the JSON has no "search" key, so callers of getSearch must
     * handle null as well as an empty list.
     */
    @SerializedName("search")
    @Expose
    private ArrayList<Search> search = null;
    @SerializedName("linkedin_id")
    @Expose
    private String linkedinId;
    @SerializedName("facebook_id")
    @Expose
    private String facebookId;
    @SerializedName("appID")
    @Expose
    private String appID;
    @SerializedName("email_in_login")
    @Expose
    private Integer emailInLogin;
    @SerializedName("login_linkedin")
    @Expose
    private Integer loginLinkedin;
    @SerializedName("login_facebook")
    @Expose
    private Integer loginFacebook;
    @SerializedName("branch_key")
    @Expose
    private String branchKey;
    @SerializedName("is_social_only")
    @Expose
    private Integer isSocialOnly;
    @SerializedName("is_social_first")
    @Expose
    private Integer isSocialFirst;
    @SerializedName("container_id")
    @Expose
    private Integer containerId;
    @SerializedName("application_id")
    @Expose
    private Integer applicationId;
    /**
     * Read from "authorization_token" like any other field, and, being non-transient, it is
     * included when the object goes through Java serialization.
     */
    @SerializedName("authorization_token")
    @Expose
    private String authorizationToken;

    public String getPrimaryColor() {
        return primaryColor;
    }

    public void setPrimaryColor(String primaryColor) {
        this.primaryColor = primaryColor;
    }

    public String getLogo() {
        return logo;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public Integer getEmailInLogin() {
        return emailInLogin;
    }

    public void setEmailInLogin(Integer emailInLogin) {
        this.emailInLogin = emailInLogin;
    }

    public Integer getLoginLinkedin() {
        return loginLinkedin;
    }

    public void setLoginLinkedin(Integer loginLinkedin) {
        this.loginLinkedin = loginLinkedin;
    }

    public Integer getLoginFacebook() {
        return loginFacebook;
    }

    public void setLoginFacebook(Integer loginFacebook) {
        this.loginFacebook = loginFacebook;
    }

    public Integer getIsSocialOnly() {
        return isSocialOnly;
    }

    public void setIsSocialOnly(Integer isSocialOnly) {
        this.isSocialOnly = isSocialOnly;
    }

    public Integer getIsSocialFirst() {
        return isSocialFirst;
    }

    public void setIsSocialFirst(Integer isSocialFirst) {
        this.isSocialFirst = isSocialFirst;
    }

    public String getLinkedinId() {
        return linkedinId;
    }

    public void setLinkedinId(String linkedinId) {
        this.linkedinId = linkedinId;
    }

    public String getFacebookId() {
        return facebookId;
    }

    public void setFacebookId(String facebookId) {
        this.facebookId = facebookId;
    }

    public String getBranchKey() {
        return branchKey;
    }

    public void setBranchKey(String branchKey) {
        this.branchKey = branchKey;
    }

    public String getAppID() {
        return appID;
    }

    public void setAppID(String appID) {
        this.appID = appID;
    }

    public String getCommunityID() {
        return communityID;
    }

    public void setCommunityID(String communityID) {
        this.communityID = communityID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public RightNavigationMenu getRightNavigationMenu() {
        return rightNavigationMenu;
    }

    public void setRightNavigationMenu(RightNavigationMenu rightNavigationMenu) {
        this.rightNavigationMenu = rightNavigationMenu;
    }

    public Integer getSkipSocial() {
        return skipSocial;
    }

    public void setSkipSocial(Integer skipSocial) {
        this.skipSocial = skipSocial;
    }

    /**
     * Returns the field itself, typed as List and not copied, so changes made through the returned
     * list show up in this Config.
     */
    public List<Search> getSearch() {
        return search;
    }

    /**
     * Takes an ArrayList because the field is declared as one, and stores the given list by
     * reference.
     */
    public void setSearch(ArrayList<Search> search) {
        this.search = search;
    }

    public Integer getContainerId() {
        return containerId;
    }

    public void setContainerId(Integer containerId) {
        this.containerId = containerId;
    }

    public Integer getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(Integer applicationId) {
        this.applicationId = applicationId;
    }

    public String getAuthorizationToken() {
        return authorizationToken;
    }

    public void setAuthorizationToken(String authorizationToken) {
        this.authorizationToken = authorizationToken;
    }
}
