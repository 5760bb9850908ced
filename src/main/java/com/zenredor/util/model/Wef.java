package com.zenredor.util.model;

import java.io.Serializable;

import org.json.JSONObject;

/**
 * The profile fields of a WEF user (the user JSON's "wef" object).
 */
public class Wef implements Serializable {

    public String nationality;
    public String gacCouncils;
    public String mainSector;

    public static Wef parseFrom(JSONObject json) {
        Wef wef = new Wef();
        wef.nationality = json.optString("nationality");
        wef.gacCouncils = json.optString("gac_councils");
        wef.mainSector = json.optString("main_sector");
        return wef;
    }
}
