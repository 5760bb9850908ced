/*
 * Part of the stand-in for the Mapbox map renderer (see ShadowNativeMapView): the native peer of a
 * style layer. It keeps the layer's id, source, properties and filter. The renderer knows a layer by
 * its native pointer, so each layer gets a number here, by which the map finds it.
 */
package mapboxgl;

import com.mapbox.mapboxsdk.style.layers.Layer;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.util.HashMap;
import java.util.Map;

@Implements(value = Layer.class, isInAndroidSdk = false)
public class ShadowLayer {

    private static final Map<Long, Layer> layersByPointer = new HashMap<>();

    @RealObject
    private Layer realLayer;

    private String id;
    private String sourceId;
    private final Map<String, Object> properties = new HashMap<>();
    private Object[] filter;
    private float minZoom;
    private float maxZoom = 24;

    /** What each layer type's native initialize(id, sourceId) does. */
    void initialize(String id, String sourceId) {
        this.id = id;
        this.sourceId = sourceId;
        synchronized (layersByPointer) {
            long pointer = layersByPointer.size() + 1;
            ReflectionHelpers.setField(Layer.class, realLayer, "nativePtr", pointer);
            layersByPointer.put(pointer, realLayer);
        }
    }

    static Layer forPointer(long pointer) {
        synchronized (layersByPointer) {
            return layersByPointer.get(pointer);
        }
    }

    @Resetter
    public static void reset() {
        synchronized (layersByPointer) {
            layersByPointer.clear();
        }
    }

    String getSourceId() {
        return sourceId;
    }

    Object[] getFilter() {
        return filter;
    }

    boolean isVisible() {
        return !"none".equals(properties.get("visibility"));
    }

    @Implementation
    protected String nativeGetId() {
        return id;
    }

    @Implementation
    protected String nativeGetSourceId() {
        return sourceId;
    }

    @Implementation
    protected Object nativeGetVisibility() {
        return isVisible() ? "visible" : "none";
    }

    @Implementation
    protected void nativeSetLayoutProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Implementation
    protected void nativeSetPaintProperty(String name, Object value) {
        properties.put(name, value);
    }

    @Implementation
    protected void nativeSetFilter(Object[] filter) {
        this.filter = filter;
    }

    @Implementation
    protected float nativeGetMinZoom() {
        return minZoom;
    }

    @Implementation
    protected float nativeGetMaxZoom() {
        return maxZoom;
    }

    @Implementation
    protected void nativeSetMinZoom(float zoom) {
        minZoom = zoom;
    }

    @Implementation
    protected void nativeSetMaxZoom(float zoom) {
        maxZoom = zoom;
    }
}
