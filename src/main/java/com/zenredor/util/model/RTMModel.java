/*
 * Holds a label and a sentence read from JSON. parseFrom swallows any exception, and label is read
 * first, so a failure there leaves both fields null.
 */
package com.zenredor.util.model;

import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;

public class RTMModel implements Serializable {

    public String mSentence;
    public String mLabel;

    public static RTMModel parseFrom(NJSONObject json){
        RTMModel rtmModel = new RTMModel();
        try {
            rtmModel.mLabel = json.getString("label");
            rtmModel.mSentence = json.getString("sentence");
        } catch (Exception e) {
        }
        return rtmModel;
    }
}
