/*
 * Event carrying a list search text, fixed at construction and read by getSearchText.
 */
package com.zenredor.eventbus.action;

public class ActionListSearchEvent {

    private final String searchText;

    public ActionListSearchEvent(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
