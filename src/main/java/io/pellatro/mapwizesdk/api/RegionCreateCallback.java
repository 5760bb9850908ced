/*
 * Receives the outcome of creating the world map region and passes it to the step listener from
 * OfflineManager. A created region is set to download actively, and a RegionObserver is attached
 * that shares this object's success and error flags. A failed creation is reported directly as a
 * failure.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.offline.OfflineRegion;

import java.util.concurrent.atomic.AtomicBoolean;

class RegionCreateCallback implements com.mapbox.mapboxsdk.offline.OfflineManager.CreateOfflineRegionCallback {

    final AtomicBoolean successReported;
    final OfflineManager.InnerDownloadTaskListener listener;
    final AtomicBoolean errorReported;

    RegionCreateCallback(io.pellatro.mapwizesdk.api.OfflineManager pellatroOfflineManager, AtomicBoolean successReported, OfflineManager.InnerDownloadTaskListener listener, AtomicBoolean errorReported) {
        this.successReported = successReported;
        this.listener = listener;
        this.errorReported = errorReported;
    }

    @Override
    public void onCreate(OfflineRegion offlineRegion) {
        offlineRegion.setDownloadState(OfflineRegion.STATE_ACTIVE);
        offlineRegion.setObserver(new RegionObserver(this, offlineRegion));
    }

    @Override
    public void onError(String error) {
        //noinspection unchecked
        listener.onFailure(new Exception(error));
    }

}
