/*
 * Checks that OnboardingMetadataValue equality, which List.contains relies on, goes by text: a
 * value built with -1 matches one built with 7, the same second argument and the same text, but
 * not one with other text.
 */
package com.zenredor.metadata;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

/** The onboarding step shows a field's values less those the user chose, matched by text. */
@RunWith(RobolectricTestRunner.class)
public class OnboardingMetadataValueTest {

    @Test
    public void aStoredValueMatchesTheFieldValueOfTheSameTextOnly() {
        List<OnboardingMetadataValue> selected = new ArrayList<>();
        selected.add(new OnboardingMetadataValue(-1, 1, "Java"));

        assertTrue(selected.contains(new OnboardingMetadataValue(7, 1, "Java")));
        assertFalse(selected.contains(new OnboardingMetadataValue(8, 1, "Go")));
    }
}
