package com.zenredor.util.retrofit.models;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * The program sessions a thing takes part in, as a speaker for example.
 */
public class Sessions implements Serializable {

    @SerializedName("sessions")
    @Expose
    private ArrayList<EventProgramItem> sessions;

    public ArrayList<EventProgramItem> getSessions() {
        return sessions;
    }
}
