/*
 * Reports a region download error once the failed region has been deleted. Both outcomes report a
 * failure only if none has been reported yet: a successful delete passes on the original region
 * error, and a failed delete passes on the deletion error. Both outcomes check and set the
 * errorReported flag shared through the observer's create callback.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;

class RegionDeleteCallback implements OfflineRegion.OfflineRegionDeleteCallback {

    final RegionObserver observer;
    final OfflineRegionError error;

    RegionDeleteCallback(RegionObserver observer, OfflineRegionError error) {
        this.observer = observer;
        this.error = error;
    }

    @Override
    public void onDelete() {
        if (!observer.createCallback.errorReported.get()) {
            observer.createCallback.errorReported.set(true);
            //noinspection unchecked
            observer.createCallback.listener.onFailure(new Exception(error.getMessage()));
        }
    }

    @Override
    public void onError(String error) {
        if (!observer.createCallback.errorReported.get()) {
            observer.createCallback.errorReported.set(true);
            //noinspection unchecked
            observer.createCallback.listener.onFailure(new Exception(error));
        }
    }

}
