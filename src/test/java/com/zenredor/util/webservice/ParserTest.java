/*
 * Parses one translation file, both bare and wrapped in a data envelope. It checks that escaped
 * text is unescaped both into a Translation field and into the key lookup, and that a number value
 * gives no string.
 */
package com.zenredor.util.webservice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.zenredor.util.model.Translation;

import dk.taltaren.webservice.parser.NJSONObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The rule the translations load rests on: a translation file becomes the app's texts. */
@RunWith(RobolectricTestRunner.class)
public class ParserTest {

    @Test
    public void translationFileFillsFieldsAndMapWithUnescapedStringsOnly() throws Exception {
        String file = "{\"util_cancel\": \"Cancel\\\\nnow\", \"custom_key\": \"Caf\\\\u00e9\", \"count\": 3}";
        for (String json : new String[] {file, "{\"data\": " + file + "}"}) {
            Translation translation = Parser.parseTranslation(new NJSONObject(json));
            assertEquals("Cancel\nnow", translation.utilCancel);
            assertEquals("Caf\u00e9", translation.getString("custom_key"));
            // A non-string value in the file yields null from getString, not its text.
            assertNull(translation.getString("count"));
        }
    }
}
