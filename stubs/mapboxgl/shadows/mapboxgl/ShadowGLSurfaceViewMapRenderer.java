/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): there is no GL thread
 * or surface here, so the renderer's surface counts as created when the map view starts, which is
 * when Mapbox's MapView creates its MapboxMap and calls back getMapAsync.
 */
package mapboxgl;

import com.mapbox.mapboxsdk.maps.renderer.glsurfaceview.GLSurfaceViewMapRenderer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;

@Implements(value = GLSurfaceViewMapRenderer.class, isInAndroidSdk = false)
public class ShadowGLSurfaceViewMapRenderer {

    @RealObject
    private GLSurfaceViewMapRenderer realRenderer;

    @Implementation
    protected void onStart() {
        realRenderer.onSurfaceCreated(null, null);
    }
}
