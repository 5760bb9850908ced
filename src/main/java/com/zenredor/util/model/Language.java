/*
 * Holds a language's numeric id and name; each instance also fills its own two-entry map of
 * country codes to country names when constructed.
 */
package com.zenredor.util.model;

import java.io.Serializable;
import java.util.HashMap;

public class Language implements Serializable {

    HashMap<String, String> countries = new HashMap<>();
    int id;
    String language;

    public Language(int id, String language) {

        countries.put("DK", "Denmark");
        countries.put("SE", "Sweden");

        this.id = id;
        this.language = language;
    }

    public int getId() {
        return id;
    }

    public String getLanguage() {
        return language;
    }

}
