/*
 * A Robolectric test that a selected list filter value in Data is found by its text, not by object
 * identity. A value selected from one parse of the filters must count as selected in a later,
 * separate parse, and it must be removable through that parse.
 */
package com.zenredor.util.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zenredor.util.retrofit.models.AvailableFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The list filter choices. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static <T> T json(String json, Class<T> type) {
        // Builds filters as Gson parses them from the server's JSON.
        return new Gson().fromJson(json, type);
    }

    @Test
    public void aListFilterValueIsChosenByItsTextAcrossReloadsOfTheFilters() {
        Data data = new Data();
        String city = "{\"name\":\"City\",\"search_filter_key\":\"city\",\"values\":[{\"value\":\"Oslo\",\"count\":3}]}";
        AvailableFilter loaded = json(city, AvailableFilter.class);
        // A second parse of the same JSON gives distinct objects, standing for the filters after a
        // reload.
        AvailableFilter reloaded = json(city, AvailableFilter.class);

        data.addSelectedListFilterValue(loaded, loaded.getValues().get(0));

        assertTrue(data.hasListFilterValueSelected(reloaded, reloaded.getValues().get(0)));
        // One selected value across all filters.
        assertEquals(1, data.getTotalSelectedListFiltersCount());
        data.removeListFilterValue(reloaded, reloaded.getValues().get(0));
        assertEquals(0, data.getTotalSelectedListFiltersCount());
    }
}
