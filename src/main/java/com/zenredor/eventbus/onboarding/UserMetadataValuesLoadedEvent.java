/*
 * Event carrying a list of metadata value strings, kept as the given reference and returned by
 * getMetadataValues.
 */
package com.zenredor.eventbus.onboarding;

import java.util.List;

public class UserMetadataValuesLoadedEvent {

    private final List<String> metadataValues;

    public UserMetadataValuesLoadedEvent(List<String> metadataValues) {
        this.metadataValues = metadataValues;
    }

    public List<String> getMetadataValues() {
        return metadataValues;
    }
}
