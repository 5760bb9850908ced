package dk.taltaren.map;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

/**
 * Starts looking up the device's position as soon as it is created: the first fix (the last known
 * one when a provider has it) goes to onFirstLocationFound, every later fix to
 * onOtherLocationsFound. Needs the location permission.
 */
public class NGetMyPositionNow implements LocationListener
{
    public interface NGetMyPositionNowListener
    {
        void onFirstLocationFound(Location location);

        void onOtherLocationsFound(Location location);
    }

    private final NGetMyPositionNowListener listener;
    private boolean found;

    @SuppressWarnings("MissingPermission")
    public NGetMyPositionNow(Context context, NGetMyPositionNowListener listener)
    {
        this.listener = listener;
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        for (String provider : manager.getProviders(true))
        {
            Location last = manager.getLastKnownLocation(provider);
            if (last != null && !found)
                onLocationChanged(last);
            manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
        }
    }

    @Override
    public void onLocationChanged(Location location)
    {
        if (!found)
        {
            found = true;
            listener.onFirstLocationFound(location);
        }
        else
        {
            listener.onOtherLocationsFound(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras)
    {
    }

    @Override
    public void onProviderEnabled(String provider)
    {
    }

    @Override
    public void onProviderDisabled(String provider)
    {
    }
}
