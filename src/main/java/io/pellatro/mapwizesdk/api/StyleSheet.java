package io.pellatro.mapwizesdk.api;

/**
 * How the features of a GeoJSON layer are drawn, as the server gives it.
 */
public class StyleSheet {

    private String id;

    StyleSheet(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}
