package com.zenredor.util;

import com.zenredor.App;
import com.zenredor.R;

/**
 * The drawables of a community's tile buttons, by the icon name the server gives.
 */
public class TileDrawables {

    private static TileDrawables instance;

    public static TileDrawables getInstance() {
        if (instance == null) {
            instance = new TileDrawables();
        }
        return instance;
    }

    /** The drawable of that name; an unknown or missing name gives the placeholder. */
    public int getDrawableWithName(String name) {
        int id = name == null ? 0 : App.getInstance().getResources().getIdentifier(name, "drawable", App.getInstance().getPackageName());
        return id != 0 ? id : R.drawable.image_placeholder;
    }
}
