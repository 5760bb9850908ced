package io.pellatro.mapwizesdk.api;

/**
 * A view of a venue's content (e.g. public, staff) that places and layers belong to.
 */
public class Universe {

    private String id;
    private String name;

    public Universe(String id, String name) {
        this.id = id;
        this.name = name;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
