/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): the native peer of a
 * symbol layer (see ShadowLayer).
 */
package mapboxgl;

import com.mapbox.mapboxsdk.style.layers.SymbolLayer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = SymbolLayer.class, isInAndroidSdk = false)
public class ShadowSymbolLayer extends ShadowLayer {

    @Implementation
    protected void initialize(String layerId, String sourceId) {
        super.initialize(layerId, sourceId);
    }
}
