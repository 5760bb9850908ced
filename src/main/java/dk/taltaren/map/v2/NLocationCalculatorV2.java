/*
 * Static camera and position helpers for the v2 map code; NClusterV2 uses the centre calculation
 * to place cluster markers.
 */
package dk.taltaren.map.v2;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

import dk.taltaren.map.v2.model.NMarkerV2;

import java.util.ArrayList;

public class NLocationCalculatorV2
{
    /**
     * Zoom, tilt and bearing arrive as whole numbers and are widened to CameraPosition's float
     * fields.
     */
    public static CameraUpdate toMyCameraUpdate(LatLng target, int zoom, int tilt, int bearing)
    {
        return CameraUpdateFactory.newCameraPosition(new CameraPosition(target, zoom, tilt, bearing));
    }

    /**
     * The centre of the bounds that hold every marker.
     */
    public static LatLng getCenterLatLngFromNMakerV2List(ArrayList<NMarkerV2> markers)
    {
        // LatLngBounds.Builder.build throws IllegalStateException when no point was included, so
        // the list must not be empty. Markers at latitudes 10 and 20 give a centre latitude of 15.
        LatLngBounds.Builder bounds = LatLngBounds.builder();
        for (NMarkerV2 marker : markers)
            bounds.include(marker.getOptions().getPosition());
        return bounds.build().getCenter();
    }
}
