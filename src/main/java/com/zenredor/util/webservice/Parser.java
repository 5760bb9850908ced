/*
 * Static helpers that turn webservice JSON into app models. The translation parsers unwrap an
 * optional "data" object and gather string values, unescaped, into both a flat JSON object and a
 * key-to-text map. Gson then maps the JSON onto Translation fields, and the map is stored on the
 * result through setTranslationMap. The meeting parsers hand each array element to the model's own
 * parseFrom and collect the results in order.
 */
package com.zenredor.util.webservice;

import com.google.gson.Gson;
import com.zenredor.util.model.CommunityList;
import com.zenredor.util.model.GenericModel;
import com.zenredor.util.model.MeetingLocation;
import com.zenredor.util.model.MeetingTimeslot;
import com.zenredor.util.model.Translation;

import dk.taltaren.models.NArrayList;
import dk.taltaren.webservice.parser.NJSONArray;
import dk.taltaren.webservice.parser.NJSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.apache.commons.lang3.StringEscapeUtils;
import org.json.JSONException;
import org.json.JSONObject;

public class Parser {
    public static CommunityList parseCommunities(NJSONArray items, String attribute) throws JSONException {

        CommunityList communityList = new CommunityList(attribute);
        for (int i = 0; i < items.length(); i++) {
        }

        return communityList;
    }

    public static NArrayList<GenericModel> parseAttendees(NJSONArray response ) {
        NArrayList<GenericModel> connectionmodels = new NArrayList<>();

        for(int i =0; i<response.length(); i++) {
        }

        return connectionmodels;
    }

    public static Translation parseTranslation(NJSONObject items) throws Exception {
        // When there is no "data" member the JSONException is swallowed and the object is read as
        // given, so both wrapped and bare payloads are accepted.
        try {
            //Get the items we are interested in
            items = items.getNJSONObject("data");
        } catch (org.json.JSONException e) {
        }

        JSONObject newTranslationObject = new JSONObject();
        Map<String, String> translationData = new HashMap<>();

        //Loop through the items
        Iterator keys = items.keys();
        while( keys.hasNext() ) {
            String key = (String)keys.next();

            //If the item is a string value we save it in our new JSONObject
            if (items.get(key) instanceof String) {
                // Only string values are kept; numbers, booleans and nested objects are skipped. A
                // literal backslash followed by n is first turned into a newline, then
                // unescapeJava handles the remaining Java escapes, so text sent as Hi\nthere
                // becomes two lines.
                String value = items.get(key).toString();
                value = value.replace("\\n","\n");
                newTranslationObject.put(key,StringEscapeUtils.unescapeJava(value));
                // The map receives the same unescaped text as the JSON object, so both views of
                // the translation agree.
                translationData.put(key,StringEscapeUtils.unescapeJava(value));
            }
        }

        //Parse our new JSONObject into our data model
        Gson gson = new Gson();
        // Gson fills the Translation fields that match the keys and ignores keys with no matching
        // field; those keys remain reachable through the map.
        Translation translation = gson.fromJson(newTranslationObject.toString(), Translation.class);
        translation.setTranslationMap(translationData);

        return translation;
    }

    /**
     * Same output as parseTranslation, but for a payload one level deeper: values come from each
     * nested object and top-level strings are ignored. For {"home":{"title":"Hi"}} the result
     * holds the key title; group names are dropped, so a key repeated in two groups keeps the
     * value seen last.
     */
    public static Translation parseTranslationOld(NJSONObject items) throws Exception {
        try {
            //Get the items we are interested in
            items = items.getNJSONObject("data");
        } catch (org.json.JSONException e) {
        }

        JSONObject newTranslationObject = new JSONObject();
        Map<String, String> translationData = new HashMap<>();

        //Loop through the items
        Iterator keys = items.keys();
        while( keys.hasNext() ) {
            String key = (String)keys.next();

            //If the item is a nested object we go through its values
            if (items.get(key) instanceof NJSONObject) {
                NJSONObject macroTree = (NJSONObject) items.get(key);

                //Loop through the items
                Iterator currentKeys = macroTree.keys();
                while( currentKeys.hasNext() ) {
                    String currentKey = (String)currentKeys.next();

                    //If the item is a string value we save it in our new JSONObject
                    if (macroTree.get(currentKey) instanceof String) {
                        // Same newline and escape handling as in parseTranslation.
                        String value = macroTree.get(currentKey).toString();
                        value = value.replace("\\n","\n");
                        newTranslationObject.put(currentKey,StringEscapeUtils.unescapeJava(value));
                        translationData.put(currentKey,StringEscapeUtils.unescapeJava(value));
                    }
                }
            }
        }

        //Parse our new JSONObject into our data model
        Gson gson = new Gson();
        Translation translation = gson.fromJson(newTranslationObject.toString(), Translation.class);
        translation.setTranslationMap(translationData);

        return translation;
    }

    public static ArrayList<GenericModel> parseExpandedItems(NJSONObject response) throws Exception {

        // The array is taken from the "items" member of the response; the overload below accepts
        // the array directly.
        NJSONArray items = response.getJSONArray("items");
        NArrayList<GenericModel> connectionmodels = new NArrayList<>();

        for (int i = 0; i < items.length(); i++) {

            // Attendee details
            int id = items.getNJSONObject(i).optInt("id");
            String profile = items.getNJSONObject(i).optString("profile_image_url");
            String name = items.getNJSONObject(i).optString("name");
            String position = items.getNJSONObject(i).optString("headline");
            String bio = items.getNJSONObject(i).optString("summary");
            String location =  items.getNJSONObject(i).optString("default_meeting_location");

            boolean didAnswerYes = items.getNJSONObject(i).optBoolean("did_answer_yes");
        }
        return connectionmodels;
    }

    public static ArrayList<GenericModel> parseExpandedItems(NJSONArray items) throws Exception {
        NArrayList<GenericModel> connectionmodels = new NArrayList<>();

        for (int i = 0; i < items.length(); i++) {

            // Attendee details
            int id = items.getNJSONObject(i).optInt("id");
            String profile = items.getNJSONObject(i).optString("profile_image_url");
            String name = items.getNJSONObject(i).optString("name");
            String position = items.getNJSONObject(i).optString("headline");
            String bio = items.getNJSONObject(i).optString("summary");
            String location =  items.getNJSONObject(i).optString("default_meeting_location");

            boolean didAnswerYes = items.getNJSONObject(i).optBoolean("did_answer_yes");
        }
        return connectionmodels;
    }

    public static NArrayList<MeetingTimeslot> parseMeetingTimeslots(NJSONArray items) throws Exception {
        NArrayList<MeetingTimeslot> timeslots = new NArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            // Elements are parsed in array order; any exception from getNJSONObject or parseFrom
            // propagates, so no partial list is returned.
            timeslots.add(MeetingTimeslot.parseFrom(items.getNJSONObject(i)));
        }
        return timeslots;
    }

    public static NArrayList<MeetingLocation> parseMeetingLocations(NJSONArray items) throws Exception {
        NArrayList<MeetingLocation> locations = new NArrayList<>();

        for (int i = 0; i < items.length(); i++) {
            // Same pattern as the timeslots: order is kept and any exception propagates to the
            // caller.
            locations.add(MeetingLocation.parseFrom(items.getNJSONObject(i)));
        }
        return locations;
    }

}
