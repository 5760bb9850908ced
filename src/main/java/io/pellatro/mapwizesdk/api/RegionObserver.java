/*
 * Watches the world region while it downloads and turns its events into step listener calls. When
 * the status first shows completion, success is reported once, guarded by the shared
 * successReported flag. A region error leads to deleting the region, and RegionDeleteCallback then
 * reports the failure. Going over the tile count limit reports a failure directly.
 */
package io.pellatro.mapwizesdk.api;

import com.mapbox.mapboxsdk.offline.OfflineRegion;
import com.mapbox.mapboxsdk.offline.OfflineRegionError;
import com.mapbox.mapboxsdk.offline.OfflineRegionStatus;

class RegionObserver implements OfflineRegion.OfflineRegionObserver {

    final RegionCreateCallback createCallback;
    final OfflineRegion region;

    RegionObserver(RegionCreateCallback createCallback, OfflineRegion region) {
        this.createCallback = createCallback;
        this.region = region;
    }

    @Override
    public void mapboxTileCountLimitExceeded(long limit) {
        //noinspection unchecked
        createCallback.listener.onFailure(new Exception("Limit exceeded"));
    }

    @Override
    public void onError(OfflineRegionError error) {
        region.delete(new RegionDeleteCallback(this, error));
    }

    @Override
    public void onStatusChanged(OfflineRegionStatus status) {
        if (status.isComplete() && !createCallback.successReported.get()) {
            createCallback.successReported.set(true);
            //noinspection unchecked
            createCallback.listener.onSuccess(true);
        }
    }
}
