/*
 * Starts a one-off position lookup by handing a new CurrentPositionCallbackReceiver and the
 * application's base context to NGetMyPositionNow; any exception thrown during that setup is
 * logged and then dropped.
 */
package com.zenredor.util.controllers;

import com.zenredor.App;
import com.zenredor.util.CurrentPositionCallbackReceiver;

import dk.taltaren.map.NGetMyPositionNow;
import dk.taltaren.utils.NLog;

public class CurrentLocationController {

    public void getLocationUpdated() {
        try {
            CurrentPositionCallbackReceiver receiver = new CurrentPositionCallbackReceiver();
            NGetMyPositionNow   mLocationThread = new NGetMyPositionNow(App.getInstance().getBaseContext(), receiver);
        } catch (Exception e) {
            NLog.e(e);
        }
    }
}
