package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A named group of a thing's relations, such as the representatives of an exhibitor.
 */
public class Relationship implements Serializable {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("relations")
    @Expose
    private ArrayList<Relation> relations;

    public String getName() {
        return name;
    }

    public ArrayList<Relation> getRelations() {
        return relations;
    }
}
