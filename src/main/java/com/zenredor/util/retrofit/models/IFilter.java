package com.zenredor.util.retrofit.models;

import java.util.List;

/**
 * A list filter or facet as the filter sheet shows it: a name and the values to pick from.
 */
public interface IFilter {

    String getName();

    List<AvailableFilter.FilterValue> getValues();
}
