/*
 * Gives map screens a shared lifecycle. onCreateView places the map container, onViewCreated
 * attaches a SupportMapFragment as a child and requests the map, and onMapReady, onResume and
 * onDestroyView drive the subclass hooks setUpMap and clearCurrentSearch. mMap is the state these
 * methods share: it is set in onMapReady and cleared in onDestroyView, so subclasses check it
 * before use.
 */
package dk.taltaren.base;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailabilityLight;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;

import dk.taltaren.map.v2.NMapFragment;
import dk.taltaren.ncore.R;
import dk.taltaren.utils.NLog;
import dk.taltaren.widgets.framelayout.NTouchableFrameLayout;

/**
 * A fragment with a Google map: NMapFragment's layout, wrapped in an NTouchableFrameLayout, goes
 * into the view getMapLayoutId() names, before initResources runs. When the map is ready, mMap is
 * set and setUpMap(true) runs; each later resume calls setUpMap(false). Without Google Play
 * services there is no map and mMap stays null.
 */
public abstract class NBaseMapFragment extends NBaseFragment implements OnMapReadyCallback
{
    private static final String TAG = NBaseMapFragment.class.getSimpleName();
    /**
     * Tag of the child SupportMapFragment. A recreated view finds the instance that the child
     * fragment manager restored instead of adding a second one.
     */
    private static final String MAP_TAG = TAG + ".map";

    protected GoogleMap mMap;
    protected NTouchableFrameLayout mNTouchableFrameLayout;

    protected abstract int getMapLayoutId();

    protected abstract void setUpMap(boolean delay);

    protected abstract void clearCurrentSearch();

    /**
     * Removes everything drawn on the map.
     */
    protected void resetMap()
    {
        if (mMap != null)
            mMap.clear();
    }

    /**
     * Replaces NBaseFragment's version rather than calling super. It repeats the inflate and
     * initResources steps with the map container inserted between them, so initResources can
     * already find the map wrapper.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        this.inflater = inflater;
        parentView = inflater.inflate(getLayoutResource(), container, false);

        // The view returned may still be attached to an earlier parent. It is detached first
        // because addView throws IllegalStateException for a child that already has a parent.
        View mapView = NMapFragment.getInstance(inflater);
        if (mapView.getParent() != null)
            ((ViewGroup) mapView.getParent()).removeView(mapView);
        mNTouchableFrameLayout = new NTouchableFrameLayout(inflater.getContext());
        mNTouchableFrameLayout.addView(mapView);
        ((ViewGroup) parentView.findViewById(getMapLayoutId())).addView(mNTouchableFrameLayout);

        initResources(parentView);
        return parentView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState)
    {
        super.onViewCreated(view, savedInstanceState);
        if (GoogleApiAvailabilityLight.getInstance().isGooglePlayServicesAvailable(requireContext()) != ConnectionResult.SUCCESS)
        {
            NLog.e(TAG, "Google Play services not available: no map");
            return;
        }
        SupportMapFragment map = (SupportMapFragment) getChildFragmentManager().findFragmentByTag(MAP_TAG);
        // A new map fragment is created only when none was restored under MAP_TAG.
        if (map == null)
        {
            map = SupportMapFragment.newInstance();
            // The container id is looked up when the transaction runs, so it has to be inside the
            // map view that onCreateView inserted.
            getChildFragmentManager().beginTransaction().replace(R.id.nfragment_map_fl, map, MAP_TAG).commit();
        }
        map.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap)
    {
        mMap = googleMap;
        setUpMap(true);
    }

    @Override
    public void onResume()
    {
        super.onResume();
        // Skipped until onMapReady has run; a resume before the map is ready leaves the first
        // setup to onMapReady.
        if (mMap != null)
            setUpMap(false);
    }

    @Override
    public void onDestroyView()
    {
        super.onDestroyView();
        // Runs while mMap is still set, so a subclass can still reach the map when it clears its
        // search.
        clearCurrentSearch();
        mMap = null;
    }
}
