/*
 * Holds a user's registration details: community and registration ids, names and a token.
 * parseFromJson reads every key with an opt accessor and passes the values to the full
 * constructor. The getters only read the values back, since the class has no setters.
 */
package com.zenredor.util.model;

import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;

public class RegistrationData implements Serializable {
    int mCommunityId;
    int mUserRegistrationId;

    String mCommunityName;
    String mUserName;
    String mCompanyName;
    String mGripToken;

    public RegistrationData() {

    }

    /**
     * The argument order (userName, companyName, communityName) differs from the field order, so
     * callers must follow this signature, not the field list.
     */
    public RegistrationData(int communityId,int userRegistrationId,String userName,String companyName,String communityName,String gripToken){
        mCommunityId = communityId;
        mUserRegistrationId = userRegistrationId;
        mCommunityName = communityName;
        mUserName = userName;
        mCompanyName = companyName;
        mGripToken = gripToken;
    }

    public static RegistrationData parseFromJson(NJSONObject json){
        int communityId = json.optInt("initial_community_id");
        int userRegistrationId = json.optInt("user_registration_id");

        // The user name comes only from first_name, and the community name from
        // event_edition_name.
        String userName = json.optString("first_name");
        String companyName = json.optString("company");

        String communityName = json.optString("event_edition_name");
        String mGripToken = json.optString("grip_token");


        return new RegistrationData(communityId,userRegistrationId,userName,companyName,communityName,mGripToken);
    }

    public int getCommunityId() {
        return mCommunityId;
    }

    public int getUserRegistrationId() {
        return mUserRegistrationId;
    }

    public String getUserName() {
        return mUserName;
    }

    public String getCompanyName() {
        return mCompanyName;
    }

    public String getCommunityName() {
        return mCommunityName;
    }

    public String getmGripToken(){return mGripToken;}
}
