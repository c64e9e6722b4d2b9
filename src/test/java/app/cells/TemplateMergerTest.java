/*
 * Merges a template into a cell and checks the result: the template's keys replace the cell's,
 * keys only the cell has stay, and nested objects are put in as they are.
 */
package app.cells;

import static org.junit.Assert.assertEquals;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class TemplateMergerTest {

    @Test
    public void templateKeysOverwriteAndNestedObjectsAreShared() throws Exception {
        JSONObject template = new JSONObject("{\"type\":\"text\",\"style\":{\"color\":\"#fff\"}}");
        JSONObject cell = new JSONObject("{\"type\":\"image\",\"id\":\"a\"}");

        new TemplateMerger(template).mergeInto(cell);

        assertEquals("text", cell.getString("type"));
        assertEquals("a", cell.getString("id"));
        // Android's JSONObject has no value equality, so this passes only when the cell holds the
        // template's own style object.
        assertEquals(template.get("style"), cell.get("style"));
    }
}
