/*
 * Checks the view that NMapFragment.getInstance keeps. A working inflater yields a freshly
 * inflated map layout on each call. An inflater whose inflate throws gets back the last view
 * built. After clearMapInstance, that failing inflater and a null one both get null.
 */
package dk.taltaren.map.v2;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.content.Context;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import org.robolectric.RuntimeEnvironment;

import dk.taltaren.ncore.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NMapFragmentTest
{
    @Test
    public void inflatesMapLayoutAndFallsBackToTheKeptViewUntilCleared()
    {
        Context context = RuntimeEnvironment.getApplication();
        // Returning itself from cloneInContext keeps the throwing inflate override in force even
        // on a cloned inflater, so every inflation through it ends in InflateException.
        LayoutInflater failing = new LayoutInflater(context)
        {
            @Override
            public LayoutInflater cloneInContext(Context newContext)
            {
                return this;
            }

            @Override
            public View inflate(int resource, ViewGroup root, boolean attachToRoot)
            {
                throw new InflateException("second inflation");
            }
        };

        View first = NMapFragment.getInstance(LayoutInflater.from(context));
        assertEquals(R.id.nfragment_map_fl, first.getId());
        // Two successful inflations give two distinct views, so no view is reused while inflation
        // works.
        assertNotSame(first, NMapFragment.getInstance(LayoutInflater.from(context)));
        View kept = NMapFragment.getInstance(LayoutInflater.from(context));
        // On InflateException the result is the view from the latest successful call, which is the
        // one kept here.
        assertSame(kept, NMapFragment.getInstance(failing));

        NMapFragment.clearMapInstance();
        // Once cleared there is no view to fall back on, so both a failing and a null inflater get
        // null.
        assertNull(NMapFragment.getInstance(failing));
        assertNull(NMapFragment.getInstance(null));
    }
}
