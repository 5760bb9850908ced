/*
 * Tests NMapFragmentExample and NClusterV2 on GoogleMap and Marker objects built over
 * java.lang.reflect proxies. Each addMarker call on the map from fakeMap records the new Marker
 * with its options in shown, in insertion order, and clear empties shown. The cluster test reads
 * shown to learn which markers and icons the clustering produced. The info window test hands the
 * popup adapter a marker whose title and snippet come from its proxy.
 */
package dk.taltaren.map.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.dynamic.ObjectWrapper;
import com.google.android.gms.internal.maps.zzaj;
import com.google.android.gms.internal.maps.zzk;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.internal.IProjectionDelegate;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import dk.taltaren.controllers.NScreenParameters;
import dk.taltaren.map.v2.model.NMarkerV2;
import dk.taltaren.ncore.R;
import dk.taltaren.widgets.framelayout.NTouchableFrameLayout;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Google Maps renders through Play services, which this machine lacks: the map here is a fake
 * delegate that projects a LatLng to the pixel (longitude, latitude) and records the markers added.
 */
@RunWith(RobolectricTestRunner.class)
public class NMapFragmentExampleTest
{
    /**
     * Supplies the layout and the map container id from the library's own resources, so the
     * fragment can be added to a plain FragmentActivity.
     */
    public static class HostedExample extends NMapFragmentExample
    {
        @Override
        public int getLayoutResource()
        {
            return R.layout.nfragment_map;
        }

        @Override
        protected int getMapLayoutId()
        {
            return R.id.nfragment_map_fl;
        }
    }

    private final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
    /**
     * A LinkedHashMap keeps the order in which markers were added, which the cluster test relies
     * on when it indexes the keys.
     */
    private final LinkedHashMap<Marker, MarkerOptions> shown = new LinkedHashMap<>();

    /**
     * Builds a proxy for one interface and handles identity here. hashCode, and zzg when it
     * returns int, give the proxy's identity hash. equals and zzE compare by reference, so proxies
     * behave as distinct objects.
     */
    private static Object fake(Class<?> type, InvocationHandler handler)
    {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[]{type}, (proxy, method, args) ->
        {
            switch (method.getName())
            {
                case "hashCode":
                case "zzg":
                    return method.getReturnType() == int.class ? System.identityHashCode(proxy) : handler.invoke(proxy, method, args);
                case "equals":
                case "zzE":
                    return proxy == args[0];
                default:
                    Object result = handler.invoke(proxy, method, args);
                    Class<?> r = method.getReturnType();
                    // Returning null for a primitive return type would fail in the proxy, so a
                    // null result becomes false, 0f or an int 0. Any other return type gets the
                    // handler's result unchanged.
                    return result != null || !r.isPrimitive() ? result : r == boolean.class ? false : r == float.class ? 0f : 0;
            }
        });
    }

    private GoogleMap fakeMap()
    {
        // Answers only toScreenLocation, with x taken from the longitude and y from the latitude,
        // truncated to int. For example, LatLng(15, 15) gives pixel (15, 15).
        Object projection = fake(IProjectionDelegate.class, (p, m, a) -> m.getName().equals("toScreenLocation")
                ? ObjectWrapper.wrap(new Point((int) ((LatLng) a[0]).longitude, (int) ((LatLng) a[0]).latitude)) : null);
        return new GoogleMap((IGoogleMapDelegate) fake(IGoogleMapDelegate.class, (p, m, a) ->
        {
            switch (m.getName())
            {
                case "getProjection":
                    return projection;
                case "clear":
                    shown.clear();
                    return null;
                case "addMarker":
                    // Each added marker gets a new delegate proxy, whose methods return only null
                    // or zero values. The marker is recorded with the options it was added with.
                    Object delegate = fake(zzaj.class, (q, n, b) -> null);
                    shown.put(new Marker((zzaj) delegate), (MarkerOptions) a[0]);
                    return delegate;
                default:
                    return null;
            }
        }));
    }

    private static Bitmap icon(MarkerOptions options)
    {
        // The descriptor factory installed in the cluster test wraps the Bitmap itself, so
        // unwrapping the descriptor's object gives the drawn bitmap back. Options with no icon
        // give null.
        return options.getIcon() == null ? null : (Bitmap) ObjectWrapper.unwrap(options.getIcon().zza());
    }

    @Test
    public void hostsTheMapLayoutInATouchableFrame()
    {
        HostedExample fragment = new HostedExample();
        // commitNow attaches the fragment and creates its view at once, so the view tree can be
        // read straight away.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        ViewGroup container = fragment.getView().findViewById(R.id.nfragment_map_fl);
        // The map container must hold an NTouchableFrameLayout, and the first child of that frame
        // must carry the container's id.
        assertTrue(container.getChildAt(0) instanceof NTouchableFrameLayout);
        assertEquals(R.id.nfragment_map_fl, ((ViewGroup) container.getChildAt(0)).getChildAt(0).getId());
    }

    @Test
    public void aShopsInfoWindowShowsItsNameAndAddress()
    {
        // the marker as the map hands it to the info window adapter: title and snippet as addPOIMarkerToCluster sets them
        Marker marker = new Marker((zzaj) fake(zzaj.class, (p, m, a) -> m.getName().equals("zzm") ? "Name 1" : m.getName().equals("zzl") ? "Street 1" : null));
        // PopupAdapter is an inner class, so it is created through a new NMapFragmentExample that
        // is never attached.
        NMapFragmentExample.PopupAdapter adapter = new NMapFragmentExample().new PopupAdapter(activity);

        // The title and snippet reach the adapter through the marker proxy's answers to zzm and
        // zzl.
        View popup = adapter.getInfoContents(marker);

        assertEquals("Name 1", ((TextView) popup.findViewById(adapter.customInfoWindowTitleTvID)).getText().toString());
        assertEquals("Street 1", ((TextView) popup.findViewById(adapter.customInfoWindowSnippetTvID)).getText().toString());
    }

    @Test
    public void shopsCloseOnScreenBecomeOneClusterWithTheDrawnCount_othersTheirPin()
    {
        // Installs a factory proxy in which every method wraps its first argument, so a descriptor
        // made from a Bitmap carries that Bitmap (see icon). With no arguments, it wraps null.
        BitmapDescriptorFactory.zza((zzk) fake(zzk.class, (p, m, a) -> ObjectWrapper.wrap(a == null ? null : a[0])));
        NMapFragmentExample example = new NMapFragmentExample();
        // The size of one cluster cell in pixels. The screen below is three cells square, and the
        // third shop lies one cell to the right of the first.
        int cell = NScreenParameters.getDP(NClusterV2.CELL_DP);
        NClusterV2 cluster = new NClusterV2(fakeMap());
        cluster.setNMarkerDrawerV2(example.new CustomMarkerDrawer(activity, android.R.drawable.star_on));
        List<ArrayList<NMarkerV2>> clicked = new ArrayList<>();
        cluster.setOnMarkerClickListener(new NClusterV2.OnNMarkerClickListener()
        {
            @Override
            public void onClusterClick(ArrayList<NMarkerV2> markers)
            {
                clicked.add(markers);
            }

            @Override
            public void onMarkerClick(NMarkerV2 marker)
            {
                clicked.add(new ArrayList<>(List.of(marker)));
            }
        });
        // as the example's addPOIMarkerToCluster builds them; (lat, lng) is the pixel (y, x) here
        double[][] shops = {{10, 10}, {20, 20}, {10, cell + 10}, {-5, 10}};
        // Through the projection, the shops fall at pixels (10,10), (20,20), (cell+10,10) and
        // (10,-5). The first two share a cell, the third is alone in the next cell, and the fourth
        // is above the screen.
        for (int i = 0; i < shops.length; i++)
        {
            NMapFragmentExample.Shop shop = example.new Shop("id" + i, "Name " + i, "Street " + i, shops[i][0], shops[i][1]);
            NMarkerV2 marker = new NMarkerV2(new MarkerOptions().title(shop.getName()).snippet(shop.getAddress()).position(shop.getLatLng()));
            marker.setId(shop.getId());
            cluster.addMarker(marker);
        }
        Bitmap pin = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        boolean[] completed = {false};

        // Passes the screen's width and height in pixels, a completion callback, and a function
        // that gives each single marker its bitmap; here every single marker gets the same pin.
        // The callback has run by the time the call returns.
        cluster.updateMarkers(3 * cell, 3 * cell, () -> completed[0] = true, marker -> pin);

        assertTrue(completed[0]);
        assertEquals("the shop above the screen is left out", 2, shown.size());
        List<Marker> markers = new ArrayList<>(shown.keySet());
        // The first marker added is the cluster of shops 0 and 1. It has no title, sits halfway
        // between (10,10) and (20,20) at (15,15), and uses the drawer's 90 by 101 dp bitmap.
        MarkerOptions group = shown.get(markers.get(0));
        assertNull(group.getTitle());
        assertEquals(new LatLng(15, 15), group.getPosition());
        assertEquals(NScreenParameters.getDP(90), icon(group).getWidth());
        assertEquals(NScreenParameters.getDP(101), icon(group).getHeight());
        // Shop 2 sits alone in its cell, so it keeps its title and gets the pin from the bitmap
        // function.
        MarkerOptions single = shown.get(markers.get(1));
        assertEquals("Name 2", single.getTitle());
        assertSame(pin, icon(single));

        // Both clicks are handled. The cluster click reports its two shops, and the single marker
        // click reports the shop with id2.
        assertTrue(cluster.onMarkerClick(markers.get(0)));
        assertTrue(cluster.onMarkerClick(markers.get(1)));
        assertEquals(2, clicked.get(0).size());
        assertEquals("id2", clicked.get(1).get(0).getId());
    }
}
