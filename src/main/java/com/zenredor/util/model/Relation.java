/*
 * Holds one person linked under a named relation: job title, headline, picture URL, name, company
 * and two numeric ids. parseFrom reads every field from JSON with opt accessors and passes them to
 * the only constructor, so each Relation starts out fully set. The setters let callers change any
 * field afterwards. Relationship.parseFrom builds its list from these objects.
 */
package com.zenredor.util.model;

import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;

import org.json.JSONException;

public class Relation implements Serializable {
    String jobTitle;
    String headline;
    /**
     * Id read from to_thing_id, kept separate from userId.
     */
    int toThingId;
    int userId;
    String relation;
    String pictureUrl;
    String name;
    String companyName;

    /**
     * Arguments run jobTitle, headline, toThingId, userId, relation, pictureUrl, name,
     * companyName. Both int ids sit together between the strings, so swapping them still compiles.
     */
    public Relation(String jobTitle, String headline, int toThingId, int userId, String relation, String pictureUrl, String name, String companyName) {
        this.jobTitle = jobTitle;
        this.headline = headline;
        this.toThingId = toThingId;
        this.userId = userId;
        this.relation = relation;
        this.pictureUrl = pictureUrl;
        this.name = name;
        this.companyName = companyName;
    }

    public String getJobTitle() {
        return jobTitle;
    }

    public void setJobTitle(String jobTitle) {
        this.jobTitle = jobTitle;
    }

    public String getHeadline() {
        return headline;
    }

    public void setHeadline(String headline) {
        this.headline = headline;
    }

    public int getToThingId() {
        return toThingId;
    }

    public void setToThingId(int toThingId) {
        this.toThingId = toThingId;
    }

    public String getRelation() {
        return relation;
    }

    public void setRelation(String relation) {
        this.relation = relation;
    }

    public String getPictureUrl() {
        return pictureUrl;
    }

    public void setPictureUrl(String pictureUrl) {
        this.pictureUrl = pictureUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public int getUserId() {
        return userId;
    }

    public void setUserId(int userId) {
        this.userId = userId;
    }

    /**
     * Unlike Position.parseFrom, every key here goes through an opt accessor, including both ids.
     */
    public static Relation parseFrom(NJSONObject nJsonObject) throws JSONException {
        String jobTitle = nJsonObject.optString("job_title");
        String headline = nJsonObject.optString("headline");
        int toThingId= nJsonObject.optInt("to_thing_id");
        int userId= nJsonObject.optInt("user_id");
        String relation = nJsonObject.optString("relation");
        String pictureUrl = nJsonObject.optString("picture_url");
        String name = nJsonObject.optString("name");
        String companyName = nJsonObject.optString("company_name");
        return new Relation(jobTitle, headline, toThingId, userId, relation, pictureUrl, name, companyName);
    }
}
