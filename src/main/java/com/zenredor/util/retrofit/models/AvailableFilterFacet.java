/*
 * Gson model of a list facet, shaped like AvailableFilter but keyed by facet instead of
 * search_filter_key, reusing AvailableFilter.FilterValue for its value and count pairs, and usable
 * wherever an IFilter is expected.
 */
package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A server facet of a list. Its selected values are sent as facets=facet:v1|v2.
 */
public class AvailableFilterFacet implements IFilter {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("facet")
    @Expose
    private String facet;
    @SerializedName("values")
    @Expose
    private ArrayList<AvailableFilter.FilterValue> values;

    @Override
    public String getName() {
        return name;
    }

    public String getFacet() {
        return facet;
    }

    @Override
    public ArrayList<AvailableFilter.FilterValue> getValues() {
        return values;
    }
}
