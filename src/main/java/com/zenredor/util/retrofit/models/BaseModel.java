package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * The envelope of every single-object answer: {"data": {...}}.
 */
public class BaseModel<T> {

    @SerializedName("data")
    @Expose
    public T data;
}
