/*
 * Inflates the map layout into a view kept in a static field, and lets callers drop that view.
 */
package dk.taltaren.map.v2;

import android.view.LayoutInflater;
import android.view.View;

import dk.taltaren.ncore.R;
import dk.taltaren.utils.NLog;

public class NMapFragment
{
    private static String TAG = NMapFragment.class.getName();
    private static View instance;

    public static View getInstance(LayoutInflater inflater)
    {
        if(inflater == null)
        {
            NLog.e(TAG + " getInstance", "inflater is null - returning null");
            return null;
        }

        try
        {
            // Each call inflates anew and overwrites the stored view; if inflation throws, the
            // earlier view, or null, is returned.
            instance = inflater.inflate(R.layout.nfragment_map, null, false);
        }
        catch (Exception e)
        {
            if(NLog.isDebugEnabled())
                e.printStackTrace();
        }

        return instance;
    }

    public static void clearMapInstance()
    {
        // Once this reference is dropped, the view can be collected.
        instance = null;

        System.gc();
    }
}
