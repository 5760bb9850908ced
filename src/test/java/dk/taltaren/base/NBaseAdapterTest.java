/*
 * Checks that NBaseAdapter's constructor calls setList, using a subclass whose setList fills a
 * two-name list that getCount reads. If the constructor did not make that call, names would still
 * be null and getCount would throw.
 */
package dk.taltaren.base;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class NBaseAdapterTest
{
    static class NamesAdapter extends NBaseAdapter
    {
        List<String> names;

        NamesAdapter(Context context)
        {
            super(context);
        }

        @Override
        protected void setList()
        {
            // This runs from inside the super constructor, before this class's field initialisers.
            // names therefore has no initialiser, which would otherwise run afterwards and replace
            // this list.
            names = new ArrayList<>(List.of("Ann", "Bo"));
        }

        @Override
        public int getCount()
        {
            return names.size();
        }

        @Override
        public Object getItem(int position)
        {
            return names.get(position);
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position, View view, ViewGroup parent)
        {
            // Returns the recycled view unchanged; the test never asks for views.
            return view;
        }
    }

    @Test
    public void constructorCallsSetListSoTheListIsReadyAtOnce()
    {
        assertEquals(2, new NamesAdapter(RuntimeEnvironment.getApplication()).getCount());
    }
}
