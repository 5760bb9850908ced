/*
 * Event carrying a search text, fixed at construction and read back through getSearchText.
 */
package com.zenredor.eventbus.action;

public class ActionEventProgramSearchEvent {

    private final String searchText;

    public ActionEventProgramSearchEvent(String searchText) {
        this.searchText = searchText;
    }

    public String getSearchText() {
        return searchText;
    }
}
