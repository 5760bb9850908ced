/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): the native peer of a
 * line layer (see ShadowLayer).
 */
package mapboxgl;

import com.mapbox.mapboxsdk.style.layers.LineLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = LineLayer.class, isInAndroidSdk = false)
public class ShadowLineLayer extends ShadowLayer {

    @Implementation
    protected void initialize(String layerId, String sourceId) {
        super.initialize(layerId, sourceId);
    }
}
