package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * A server filter of a list. Its selected values are sent as filters=searchFilterKey:v1|v2.
 */
public class AvailableFilter implements IFilter {

    @SerializedName("name")
    @Expose
    private String name;
    @SerializedName("search_filter_key")
    @Expose
    private String searchFilterKey;
    @SerializedName("values")
    @Expose
    private ArrayList<FilterValue> values;

    @Override
    public String getName() {
        return name;
    }

    public String getSearchFilterKey() {
        return searchFilterKey;
    }

    @Override
    public ArrayList<FilterValue> getValues() {
        return values;
    }

    /**
     * A value to filter on, with the number of items that have it.
     */
    public static class FilterValue {

        @SerializedName("value")
        @Expose
        private String value;
        @SerializedName("count")
        @Expose
        private int count;

        public String getValue() {
            return value;
        }

        public int getCount() {
            return count;
        }
    }
}
