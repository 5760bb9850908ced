/*
 * Holds the title, the optional subtitle and the language code of one language, set once from a
 * translations entry.
 */
package io.pellatro.mapwizesdk.api;

/**
 * The texts of an object in one language.
 */
public class Translation {

    private String title;
    private String subtitle;
    private String language;

    /**
     * Package-private; Parser requires title and language, while subtitle may be null.
     */
    Translation(String title, String subtitle, String language) {
        this.title = title;
        this.subtitle = subtitle;
        this.language = language;
    }

    public String getTitle() {
        return title;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getLanguage() {
        return language;
    }
}
