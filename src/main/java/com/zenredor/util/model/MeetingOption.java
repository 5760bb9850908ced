/*
 * Holds a meeting option as a title and a JSON object of parameters. The single constructor leaves
 * both null, so they are filled only through the setters.
 */
package com.zenredor.util.model;

import dk.taltaren.webservice.parser.NJSONObject;

import java.io.Serializable;

public class MeetingOption implements Serializable {
    String optionTitle;
    NJSONObject params;

    public MeetingOption() {
    }

    public String getOptionTitle() {
        return optionTitle;
    }

    public void setOptionTitle(String optionTitle) {
        this.optionTitle = optionTitle;
    }

    public NJSONObject getParams() {
        return params;
    }

    public void setParams(NJSONObject params) {
        this.params = params;
    }

}
