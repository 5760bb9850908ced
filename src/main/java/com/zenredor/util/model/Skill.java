/*
 * Holds one skill's numeric id, built from JSON by parseFrom.
 */
package com.zenredor.util.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class Skill implements Serializable {

    private long id;

    public static Skill parseFrom(JSONObject json) throws JSONException {
        Skill skill = new Skill();
        // Throws JSONException when "id" is missing or not numeric, so no Skill is returned.
        skill.id = json.getLong("id");
        return skill;
    }

    public long getId() {
        return id;
    }
}
