package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The envelope of the swipe deck, a list of things: {"data": [...]}. MatchDeserializer reads it.
 */
public class BaseThingCardModel {

    @SerializedName("data")
    @Expose
    public ArrayList<User> data;
}
