package com.zenredor.ui;

import com.zenredor.util.model.GenericModel;

import java.util.Comparator;

/**
 * Orders list rows by their title, ignoring case, as the A-Z sections of a list show them. A row
 * without a title sorts as an empty title, so it comes first.
 */
public class AlphabeticThingComparator implements Comparator<GenericModel> {

    @Override
    public int compare(GenericModel lhs, GenericModel rhs) {
        return titleOf(lhs).compareToIgnoreCase(titleOf(rhs));
    }

    private static String titleOf(GenericModel thing) {
        return thing.getmTopTextView() == null ? "" : thing.getmTopTextView();
    }
}
