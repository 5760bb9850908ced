/*
 * Checks that NJSONObject hands back nested JSON as its own types. Objects and arrays read through
 * get, through the N-typed accessors and through the plain opt accessors come back as NJSONObject
 * and NJSONArray. Missing keys give null from opt, a Map builds an object, and a collection is put
 * as a JSON array.
 */
package dk.taltaren.webservice.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import dk.taltaren.models.NArrayList;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NJSONObjectTest
{
    @Test
    public void nestedObjectsAndArraysComeBackAsNTypes() throws Exception
    {
        // An array holding both an object and an inner array covers both kinds of nesting inside
        // arrays as well as inside the object.
        NJSONObject json = new NJSONObject("{\"user\":{\"name\":\"Ann\"},\"positions\":[{\"title\":\"CEO\"},[1]]}");

        assertTrue(json.get("user") instanceof NJSONObject);
        assertEquals("Ann", json.getNJSONObject("user").getString("name"));
        assertEquals("Ann", json.optNJSONObject("user").getString("name"));
        NJSONArray positions = json.getNJSONArray("positions");
        assertEquals("CEO", positions.getNJSONObject(0).getString("title"));
        // The plain optJSONArray and optJSONObject path must reach the same data as the N-typed
        // getters.
        assertEquals("CEO", json.optJSONArray("positions").optJSONObject(0).getString("title"));
        assertTrue(positions.get(1) instanceof NJSONArray);
        assertNull(json.optJSONArray("missing"));
        assertNull(json.optNJSONObject("missing"));
        assertEquals("Ann", new NJSONObject(Collections.singletonMap("name", "Ann")).getString("name"));
    }

    @Test
    public void aCollectionIsPutAsAnArray() throws Exception
    {
        NArrayList<String> reasons = new NArrayList<>();
        reasons.add("hiring");
        reasons.add("investing");
        NJSONObject json = new NJSONObject();
        json.put("reasons", reasons);

        // The array keeps the list's insertion order, hiring then investing.
        assertEquals("{\"reasons\":[\"hiring\",\"investing\"]}", json.toString());
    }
}
