/*
 * Holds one tile button's six display settings, all final and fixed once the constructor has run.
 */
package com.zenredor.util.model;

import java.io.Serializable;

/**
 * A button of a community's extensions (Community.parseFrom).
 */
public class TileButton implements Serializable {

    private final String icon;
    private final String name;
    private final String url;
    private final String type;
    private final String layout;
    private final int sortOrder;

    /**
     * Stores each argument as given with no null or range check, so any sortOrder value, negative
     * included, is kept.
     */
    public TileButton(String icon, String name, String url, String type, String layout, int sortOrder) {
        this.icon = icon;
        this.name = name;
        this.url = url;
        this.type = type;
        this.layout = layout;
        this.sortOrder = sortOrder;
    }
}
