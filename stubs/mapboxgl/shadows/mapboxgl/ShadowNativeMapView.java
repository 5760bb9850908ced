/*
 * Stand-in for the Mapbox map renderer (libmapbox-gl.so, Android-only): a Robolectric shadow of the
 * native peer of Mapbox's MapView, com.mapbox.mapboxsdk.maps.NativeMapView. Mapbox's own Java code
 * runs unchanged above it. It keeps what the code sets (the camera, the style's URL, sources, layers
 * and images) and draws nothing: a style "loads" at once and empty, cameras jump to their end,
 * points are projected north-up in Web Mercator (512 dp tiles), and a rendered-feature query returns
 * the features of the queried layers' GeoJSON sources that lie under the point.
 */
package mapboxgl;

import android.graphics.Bitmap;
import android.graphics.PointF;
import android.graphics.RectF;
import android.os.Handler;
import android.os.Looper;

import com.mapbox.geojson.Feature;
import com.mapbox.geojson.Point;
import com.mapbox.geojson.Polygon;
import com.mapbox.mapboxsdk.camera.CameraPosition;
import com.mapbox.mapboxsdk.geometry.LatLng;
import com.mapbox.mapboxsdk.maps.Image;
import com.mapbox.mapboxsdk.style.layers.CannotAddLayerException;
import com.mapbox.mapboxsdk.style.layers.Layer;
import com.mapbox.mapboxsdk.style.sources.Source;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;

import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

@Implements(className = "com.mapbox.mapboxsdk.maps.NativeMapView", isInAndroidSdk = false)
public class ShadowNativeMapView {

    /** How near (dp) a query point must come to a point feature to hit it: about a marker icon. */
    private static final float HIT_RADIUS = 16;
    private static final double TILE_SIZE = 512;

    @RealObject
    private Object realNativeMapView;

    private CameraPosition camera = new CameraPosition.Builder().target(new LatLng(0, 0)).zoom(0).bearing(0).tilt(0).build();
    private int width;
    private int height;
    private String styleUrl;
    private String styleJson;
    private final List<Layer> layers = new ArrayList<>();
    private final Map<String, Source> sources = new LinkedHashMap<>();
    private final Map<String, Bitmap> images = new LinkedHashMap<>();

    @Implementation
    protected void nativeResizeView(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Implementation
    protected void nativeSetStyleUrl(String url) {
        styleUrl = url;
        loadStyle();
    }

    @Implementation
    protected String nativeGetStyleUrl() {
        return styleUrl;
    }

    @Implementation
    protected void nativeSetStyleJson(String json) {
        styleJson = json;
        loadStyle();
    }

    @Implementation
    protected String nativeGetStyleJson() {
        return styleJson;
    }

    /** A new style starts empty; it reports itself loaded on the main looper, as the renderer does. */
    private void loadStyle() {
        layers.clear();
        sources.clear();
        images.clear();
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(realNativeMapView, "onDidFinishLoadingStyle"));
    }

    // The camera. As in the renderer, -1 keeps the current bearing, pitch or zoom.

    @Implementation
    protected void nativeJumpTo(double bearing, double latitude, double longitude, double pitch, double zoom, double[] padding) {
        camera = new CameraPosition.Builder()
                .target(new LatLng(latitude, longitude))
                .bearing(bearing == -1 ? camera.bearing : bearing)
                .tilt(pitch == -1 ? camera.tilt : pitch)
                .zoom(zoom == -1 ? camera.zoom : zoom)
                .padding(padding != null ? padding : camera.padding)
                .build();
    }

    /** Animations end at once, then report the change as the renderer does when they finish. */
    @Implementation
    protected void nativeEaseTo(double bearing, double latitude, double longitude, long duration, double pitch, double zoom, double[] padding, boolean easing) {
        nativeJumpTo(bearing, latitude, longitude, pitch, zoom, padding);
        new Handler(Looper.getMainLooper()).post(() -> ReflectionHelpers.callInstanceMethod(realNativeMapView, "onCameraDidChange",
                ReflectionHelpers.ClassParameter.from(boolean.class, true)));
    }

    @Implementation
    protected void nativeFlyTo(double bearing, double latitude, double longitude, long duration, double pitch, double zoom, double[] padding) {
        nativeEaseTo(bearing, latitude, longitude, duration, pitch, zoom, padding, true);
    }

    @Implementation
    protected CameraPosition nativeGetCameraPosition() {
        return camera;
    }

    @Implementation
    protected LatLng nativeGetLatLng() {
        return camera.target;
    }

    @Implementation
    protected double nativeGetZoom() {
        return camera.zoom;
    }

    @Implementation
    protected double nativeGetBearing() {
        return camera.bearing;
    }

    @Implementation
    protected double nativeGetPitch() {
        return camera.tilt;
    }

    // Projection between the view (dp, from its top left) and the map.

    @Implementation
    protected PointF nativePixelForLatLng(double latitude, double longitude) {
        double[] point = project(latitude, longitude);
        double[] centre = project(camera.target.getLatitude(), camera.target.getLongitude());
        return new PointF((float) (point[0] - centre[0] + width / 2.0), (float) (point[1] - centre[1] + height / 2.0));
    }

    @Implementation
    protected LatLng nativeLatLngForPixel(float x, float y) {
        double[] centre = project(camera.target.getLatitude(), camera.target.getLongitude());
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double mercatorX = (centre[0] + x - width / 2.0) / worldSize;
        double mercatorY = (centre[1] + y - height / 2.0) / worldSize;
        double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * mercatorY))));
        return new LatLng(latitude, mercatorX * 360 - 180);
    }

    private double[] project(double latitude, double longitude) {
        double worldSize = TILE_SIZE * Math.pow(2, camera.zoom);
        double sin = Math.sin(Math.toRadians(latitude));
        return new double[]{(longitude + 180) / 360 * worldSize, (0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI)) * worldSize};
    }

    // The style's sources, layers (in drawing order, the last on top) and images.

    @Implementation
    protected void nativeAddSource(Source source, long sourcePtr) {
        sources.put(source.getId(), source);
    }

    @Implementation
    protected Source nativeGetSource(String id) {
        return sources.get(id);
    }

    @Implementation
    protected Source[] nativeGetSources() {
        return sources.values().toArray(new Source[0]);
    }

    @Implementation
    protected boolean nativeRemoveSource(Source source, long sourcePtr) {
        return sources.remove(source.getId()) != null;
    }

    @Implementation
    protected void nativeAddLayer(long layerPtr, String before) {
        int index = before == null ? layers.size() : indexOf(before);
        nativeAddLayerAt(layerPtr, index < 0 ? layers.size() : index);
    }

    @Implementation
    protected void nativeAddLayerAbove(long layerPtr, String above) {
        int index = indexOf(above);
        nativeAddLayerAt(layerPtr, index < 0 ? layers.size() : index + 1);
    }

    @Implementation
    protected void nativeAddLayerAt(long layerPtr, int index) {
        Layer layer = ShadowLayer.forPointer(layerPtr);
        if (indexOf(layer.getId()) >= 0) {
            throw new CannotAddLayerException("Layer " + layer.getId() + " already exists");
        }
        layers.add(index, layer);
    }

    private int indexOf(String layerId) {
        for (int i = 0; i < layers.size(); i++) {
            if (layers.get(i).getId().equals(layerId)) {
                return i;
            }
        }
        return -1;
    }

    @Implementation
    protected Layer nativeGetLayer(String id) {
        int index = indexOf(id);
        return index < 0 ? null : layers.get(index);
    }

    @Implementation
    protected Layer[] nativeGetLayers() {
        return layers.toArray(new Layer[0]);
    }

    @Implementation
    protected boolean nativeRemoveLayer(long layerPtr) {
        return layers.remove(ShadowLayer.forPointer(layerPtr));
    }

    @Implementation
    protected boolean nativeRemoveLayerAt(int index) {
        return index >= 0 && index < layers.size() && layers.remove(index) != null;
    }

    @Implementation
    protected void nativeAddImage(String name, Bitmap bitmap, float scale, boolean sdf) {
        images.put(name, bitmap);
    }

    @Implementation
    protected void nativeAddImages(Image[] mapImages) {
        for (Image image : mapImages) {
            Bitmap bitmap = Bitmap.createBitmap(ReflectionHelpers.<Integer>getField(image, "width"),
                    ReflectionHelpers.<Integer>getField(image, "height"), Bitmap.Config.ARGB_8888);
            bitmap.copyPixelsFromBuffer(ByteBuffer.wrap(ReflectionHelpers.<byte[]>getField(image, "buffer")));
            images.put(ReflectionHelpers.getField(image, "name"), bitmap);
        }
    }

    @Implementation
    protected Bitmap nativeGetImage(String name) {
        return images.get(name);
    }

    @Implementation
    protected void nativeRemoveImage(String name) {
        images.remove(name);
    }

    /** The map's own (legacy) annotations: the code adds none, so none is hit. */
    @Implementation
    protected long[] nativeQueryPointAnnotations(RectF area) {
        return new long[0];
    }

    @Implementation
    protected long[] nativeQueryShapeAnnotations(RectF area) {
        return new long[0];
    }

    /**
     * The features under the point, topmost layer first: those of the GeoJSON source of each
     * queried (no ids: every) visible layer that pass the layer's filter and the given one, a point
     * feature within HIT_RADIUS, a polygon holding the point.
     */
    @Implementation
    protected Feature[] nativeQueryRenderedFeaturesForPoint(float x, float y, String[] layerIds, Object[] filter) {
        LatLng at = nativeLatLngForPixel(x, y);
        List<Feature> hits = new ArrayList<>();
        for (int i = layers.size() - 1; i >= 0; i--) {
            Layer layer = layers.get(i);
            ShadowLayer shadowLayer = Shadow.extract(layer);
            if ((layerIds != null && layerIds.length > 0 && !Arrays.asList(layerIds).contains(layer.getId())) || !shadowLayer.isVisible()
                    || !(sources.get(shadowLayer.getSourceId()) instanceof com.mapbox.mapboxsdk.style.sources.GeoJsonSource)) {
                continue;
            }
            ShadowGeoJsonSource source = Shadow.extract(sources.get(shadowLayer.getSourceId()));
            for (Feature feature : source.getFeatures()) {
                if (FeatureFilter.matches(shadowLayer.getFilter(), feature) && FeatureFilter.matches(filter, feature)
                        && isUnder(feature, x, y, at)) {
                    hits.add(feature);
                }
            }
        }
        return hits.toArray(new Feature[0]);
    }

    private boolean isUnder(Feature feature, float x, float y, LatLng at) {
        if (feature.geometry() instanceof Point) {
            Point point = (Point) feature.geometry();
            PointF screen = nativePixelForLatLng(point.latitude(), point.longitude());
            return Math.hypot(screen.x - x, screen.y - y) <= HIT_RADIUS;
        }
        if (feature.geometry() instanceof Polygon) {
            // Ray casting over the outer ring.
            boolean inside = false;
            List<Point> ring = ((Polygon) feature.geometry()).coordinates().get(0);
            for (int i = 0, j = ring.size() - 1; i < ring.size(); j = i++) {
                Point a = ring.get(i);
                Point b = ring.get(j);
                if ((a.latitude() > at.getLatitude()) != (b.latitude() > at.getLatitude())
                        && at.getLongitude() < (b.longitude() - a.longitude()) * (at.getLatitude() - a.latitude()) / (b.latitude() - a.latitude()) + a.longitude()) {
                    inside = !inside;
                }
            }
            return inside;
        }
        return false;
    }
}
