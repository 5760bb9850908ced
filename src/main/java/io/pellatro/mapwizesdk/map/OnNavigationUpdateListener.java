package io.pellatro.mapwizesdk.map;

import androidx.annotation.NonNull;

/**
 * Listener that you can set to be notified during navigation to recompute it if necessary.
 */
public interface OnNavigationUpdateListener {

    /**
     * This method is used by the SDK to know if it should recompute the path. You should analyse
     * the information provided by the {@link NavigationInfo} object and return true if the path
     * needs to be updated, false otherwise.
     *
     * @param navigationInf information about the status of the navigation and the user's location
     * @return true if you want the path to be re-computed, false otherwise
     */
    boolean shouldRecomputeNavigation(@NonNull NavigationInfo navigationInf);

    /**
     * This method is called when the SDK has started the navigation requested with
     * {@link io.pellatro.mapwizesdk.map.PellatroMap#startNavigation(io.pellatro.mapwizesdk.api.DirectionPoint, boolean, DirectionOptions, OnNavigationUpdateListener)}.
     */
    void navigationDidStart();

    /**
     * This method is called when the SDK is about to start the navigation requested with
     * {@link io.pellatro.mapwizesdk.map.PellatroMap#startNavigation(io.pellatro.mapwizesdk.api.DirectionPoint, boolean, DirectionOptions, OnNavigationUpdateListener)}.
     */
    void navigationWillStart();

    /**
     * This method is called when the direction for the navigation requested with
     * {@link io.pellatro.mapwizesdk.map.PellatroMap#startNavigation(io.pellatro.mapwizesdk.api.DirectionPoint, boolean, DirectionOptions, OnNavigationUpdateListener)}
     * can't be had, e.g. without a connection or a route. No navigation runs then.
     *
     * @param throwable why the direction request failed
     */
    default void navigationDidFail(@NonNull Throwable throwable) {}
}
