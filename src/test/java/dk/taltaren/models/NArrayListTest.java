/*
 * Pins NArrayList's expiry rule. A list is outdated when a cache time is set but no load time is
 * recorded. A list with no cache time is never outdated. setList replaces the contents rather than
 * appending to them.
 */
package dk.taltaren.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Arrays;

import org.junit.Test;

public class NArrayListTest
{
    @Test
    public void outdatedOnlyOnceItsCacheTimeHasPassedSinceLoading()
    {
        NArrayList<Long> fresh = new NArrayList<>();
        fresh.setLastLoadedUnix();
        fresh.setCacheTime(60);
        assertFalse(fresh.isOutdated());

        // With no load time recorded, a cache time of 60 counts as already run out.
        NArrayList<Long> neverLoaded = new NArrayList<>();
        neverLoaded.setCacheTime(60);
        assertTrue(neverLoaded.isOutdated());

        assertFalse("no cache time, no expiry", new NArrayList<Long>().isOutdated());
    }

    @Test
    public void setListReplacesTheContents()
    {
        NArrayList<String> list = new NArrayList<>();
        list.add("old");
        list.setList(Arrays.asList("a", "b"));
        assertEquals(Arrays.asList("a", "b"), list);
    }
}
