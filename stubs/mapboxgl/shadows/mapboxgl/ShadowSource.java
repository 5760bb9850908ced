/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): the native peer of a
 * style source, keeping its id.
 */
package mapboxgl;

import com.mapbox.mapboxsdk.style.sources.Source;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(value = Source.class, isInAndroidSdk = false)
public class ShadowSource {

    String id;

    @Implementation
    protected String nativeGetId() {
        return id;
    }
}
