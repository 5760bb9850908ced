package dk.taltaren.map;

import android.content.Context;
import android.location.Location;

import com.google.android.gms.maps.model.LatLng;

/**
 * The last location a map reported.
 */
public class NMyLocation
{
    private Location location;

    /**
     * Keeps the location. The context and the flag are the caller's; moving the camera is left to
     * the caller.
     */
    public void setMyLocation(Context context, Location location, boolean moveCamera)
    {
        this.location = location;
    }

    public boolean isLocationFound()
    {
        return location != null;
    }

    public LatLng getLatLng()
    {
        return new LatLng(location.getLatitude(), location.getLongitude());
    }
}
