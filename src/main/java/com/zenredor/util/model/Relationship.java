/*
 * Groups relations under one name. parseFrom reads the name, then parses each entry of the
 * relations array in order with Relation.parseFrom into a new list.
 */
package com.zenredor.util.model;

import dk.taltaren.webservice.parser.NJSONObject;

import java.util.ArrayList;

import org.json.JSONException;

public class Relationship {
    String name;
    ArrayList<Relation> relations;

    public Relationship(String name, ArrayList<Relation> relations) {
        this.name = name;
        this.relations = relations;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public ArrayList<Relation> getRelations() {
        return relations;
    }

    public void setRelations(ArrayList<Relation> relations) {
        this.relations = relations;
    }

    public static Relationship parseFrom(NJSONObject json) throws JSONException {
        String name = json.optString("name");
        ArrayList<Relation> relations = new ArrayList<>();

        // The relations key is looked up afresh for the bound check and for each element, so both
        // read the same array.
        for (int i = 0; i < json.optJSONArray("relations").length(); i++) {
            relations.add(Relation.parseFrom(json.optJSONArray("relations").optJSONObject(i)));
        }
        return new Relationship(name, relations);
    }
}
