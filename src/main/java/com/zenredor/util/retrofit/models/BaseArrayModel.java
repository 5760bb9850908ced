package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * The envelope of every list answer: {"data": [...]}.
 */
public class BaseArrayModel<T> {

    @SerializedName("data")
    @Expose
    public ArrayList<T> data;
}
