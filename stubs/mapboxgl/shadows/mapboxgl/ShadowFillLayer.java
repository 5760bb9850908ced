/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): the native peer of a
 * fill layer (see ShadowLayer).
 */
package mapboxgl;

import com.mapbox.mapboxsdk.style.layers.FillLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = FillLayer.class, isInAndroidSdk = false)
public class ShadowFillLayer extends ShadowLayer {

    @Implementation
    protected void initialize(String layerId, String sourceId) {
        super.initialize(layerId, sourceId);
    }
}
