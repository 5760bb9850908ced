package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of one thing: {"data": {...}}. ThingDeserializer reads it.
 */
public class BaseThingModel {

    @SerializedName("data")
    @Expose
    public User data;
}
