/*
 * Passes each location NGetMyPositionNow reports to App.getInstance().setCurrentLocation in the
 * same way, so the first fix and later fixes are not told apart.
 */
package com.zenredor.util;

import android.location.Location;

import com.zenredor.App;

import dk.taltaren.map.NGetMyPositionNow;

public class CurrentPositionCallbackReceiver implements NGetMyPositionNow.NGetMyPositionNowListener {

    @Override
    public void onFirstLocationFound(Location location) {
        App.getInstance().setCurrentLocation(location);

    }

    @Override
    public void onOtherLocationsFound(Location location) {
        App.getInstance().setCurrentLocation(location);

    }
}
