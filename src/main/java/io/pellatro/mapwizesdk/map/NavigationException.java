package io.pellatro.mapwizesdk.map;

/**
 * Navigation cannot start: the user's location, with its floor, is not known.
 */
public class NavigationException extends Exception {

    public NavigationException() {
        super("Navigation needs the user's location with its floor");
    }
}
