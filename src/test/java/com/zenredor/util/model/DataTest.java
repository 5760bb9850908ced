package com.zenredor.util.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.gson.Gson;
import com.zenredor.util.retrofit.models.AvailableFilter;
import com.zenredor.util.retrofit.models.EventProgramItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;

/** The offline search and filters over the cached program, and the list filter choices. */
@RunWith(RobolectricTestRunner.class)
public class DataTest {

    private static <T> T json(String json, Class<T> type) {
        return new Gson().fromJson(json, type);
    }

    @Test
    public void theCachedProgramIsSearchedAndFilteredOverEveryDay() {
        Data data = new Data();
        EventProgramItem keynote = json("{\"session_id\":\"1\",\"name\":\"Keynote\",\"speakers\":[{\"name\":\"Ada Lovelace\"}],"
                + "\"tags\":[{\"tag_key\":\"track\",\"tag\":\"Tech\"}]}", EventProgramItem.class);
        EventProgramItem lunch = json("{\"session_id\":\"2\",\"name\":\"Lunch\",\"tags\":[{\"tag_key\":\"track\",\"tag\":\"Food\"}]}",
                EventProgramItem.class);
        data.addEventProgramItems(new Date(86400000L), new ArrayList<>(Collections.singletonList(keynote)));
        data.addEventProgramItems(new Date(0), new ArrayList<>(Collections.singletonList(lunch)));

        assertEquals(Arrays.asList(new Date(0), new Date(86400000L)), data.getEventProgramDates());
        assertEquals(Collections.singletonList(keynote), data.searchInEventProgram(" lovelace"));
        data.getSelectedFilterValues("track").add("Food");
        assertEquals(Collections.singletonList(lunch), data.filterEventProgram());
        data.clearAllFilterValues();
        assertEquals(2, data.filterEventProgram().size());
    }

    @Test
    public void aListFilterValueIsChosenByItsTextAcrossReloadsOfTheFilters() {
        Data data = new Data();
        String city = "{\"name\":\"City\",\"search_filter_key\":\"city\",\"values\":[{\"value\":\"Oslo\",\"count\":3}]}";
        AvailableFilter loaded = json(city, AvailableFilter.class);
        AvailableFilter reloaded = json(city, AvailableFilter.class);

        data.addSelectedListFilterValue(loaded, loaded.getValues().get(0));

        assertTrue(data.hasListFilterValueSelected(reloaded, reloaded.getValues().get(0)));
        assertEquals(1, data.getTotalSelectedListFiltersCount());
        data.removeListFilterValue(reloaded, reloaded.getValues().get(0));
        assertEquals(0, data.getTotalSelectedListFiltersCount());
    }
}
