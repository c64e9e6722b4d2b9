/*
 * Builds one JsonContent whose keys clash on purpose, then checks how its getters resolve keys,
 * what counts as missing, how ContentPair layers two contents, and how merged lists turn into
 * JSON.
 */
package app.content;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Content lookup as bindings and actions read it, and the JSON the lists and pairs give back.
 */
@RunWith(RobolectricTestRunner.class)
public class ContentTest {

    private final Content content;

    public ContentTest() throws Exception {
        // "a.b" exists both as a literal key and as the path a then b, so the value that comes
        // back shows the lookup order; "n" holds JSON null.
        content = new JsonContent(
            "{\"a.b\": \"literal\", \"a\": {\"b\": \"nested\", \"c\": {\"d\": 4.7}}, \"s\": \"12\", \"n\": null, \"list\": [{\"t\": 1}]}");
    }

    @Test
    public void keyIsTriedAsItIsThenAsAPath() throws Exception {
        // The literal key wins over the path, which would give "nested".
        assertEquals("literal", content.getString("a.b"));
        // 4.7 comes back as 4: getInt drops the fraction.
        assertEquals(4, content.getInt("a.c.d"));
        // The string "12" is parsed into the int 12.
        assertEquals(12, content.getInt("s"));
        assertEquals("nested", content.getDocument("a").getString("b"));
        assertEquals(1, content.getList("list").get(0).getInt("t"));
        // Documents compare equal by their JSON content.
        assertEquals(new JsonContent("{\"d\":4.7}"), content.getDocument("a.c"));
    }

    @Test
    public void missingValuesThrowFromGetAndFallBackInOpt() {
        // Each key is missing in its own way: "x" is absent, "n" is null, "a.x.y" passes through a
        // missing step, and "a.b.c" tries to step into the string "nested".
        for (String key : new String[]{"x", "n", "a.x.y", "a.b.c"}) {
            assertTrue(key, content.isMissing(key));
            assertNull(content.optString(key));
            assertEquals("fallback", content.optString(key, "fallback"));
            assertNull(content.optValue(key));
            try {
                content.getString(key);
                fail(key);
            } catch (ContentException expected) {
            }
        }
        // a value of another kind counts as missing for getDocument, getList and getInt
        for (Runnable wrongKind : new Runnable[]{() -> content.getDocument("s"), () -> content.getList("a"),
                () -> content.getInt("a.b")}) {
            // Each call meets a string where a document is wanted, an object where a list is
            // wanted, or the non-numeric "literal" where an int is wanted.
            try {
                wrongKind.run();
                fail();
            } catch (ContentException expected) {
            }
        }
    }

    @Test
    public void pairReadsFirstThenSecond() throws Exception {
        Content selection = new JsonContent("{\"a\": 1, \"o\": {\"x\": 1}}");
        Content current = new JsonContent("{\"a\": 2, \"b\": 3, \"o\": {\"y\": 2}}");
        ContentPair pair = new ContentPair(selection, current);

        // The selection's 1 hides current's 2.
        assertEquals(1, pair.getInt("a"));
        // b is only in current, so the lookup falls back to it.
        assertEquals(3, pair.getInt("b"));
        // The fallback works per path: selection has o but no o.y, so current's numeric 2 is found
        // and given back as the string "2".
        assertEquals("2", pair.getString("o.y"));
        // toJson joins the top-level keys with the selection winning whole: o is the selection's
        // {"x":1}, and current's y is not merged into it.
        assertEquals("{\"a\":1,\"b\":3,\"o\":{\"x\":1}}", pair.toJson().toString());
        // A null selection is skipped and current answers alone; with both null, opt falls back to
        // its default.
        assertEquals(3, new ContentPair(null, current).getInt("b"));
        assertEquals("f", new ContentPair(null, null).optString("a", "f"));
        // Pairs compare equal when both sides hold equal content, even as separate instances.
        assertEquals(new ContentPair(selection, current), new ContentPair(new JsonContent("{\"a\":1,\"o\":{\"x\":1}}"), current));
    }

    /**
     * As CellValueBinder joins them: the items, and beside them the values cells write later into
     * the array its ArrayContentSource reads.
     */
    @Test
    public void listsConvertToJsonAsTheyStandWhenAsked() throws Exception {
        ContentList items = new ArrayContentSource("[{\"id\": 1, \"v\": \"item\"}, {\"id\": 2}]");
        JSONArray cellValues = new JSONArray("[{}, {}]");
        ContentList merged = new MergedContentList(items, new ArrayContentSource(cellValues));
        // The cell values are put into the array after the merged list is made, yet the list sees
        // them, so ArrayContentSource reads the array as it stands.
        cellValues.getJSONObject(0).put("v", "cell");
        cellValues.getJSONObject(1).put("v", "cell");

        assertEquals(2, merged.size());
        // Item 2 has no "v", so the cell's value shows through.
        assertEquals("cell", merged.get(1).getString("v"));
        // Item 1 keeps its own "item" over the cell's "cell": the items come first in the merge.
        assertEquals("[{\"v\":\"item\",\"id\":1},{\"v\":\"cell\",\"id\":2}]", merged.toJsonArray().toString());

        // as LocalContentStore answers a query: {"items": [...]}
        Map<String, Object> response = new LinkedHashMap<>();
        response.put("items", merged);
        response.put("count", 2);
        // A ContentList put in the map as a value is written out as a JSON array, and getList
        // reads it back as a list.
        Content built = new JsonObjectBuilder(response);
        assertEquals("{\"items\":[{\"v\":\"item\",\"id\":1},{\"v\":\"cell\",\"id\":2}],\"count\":2}", built.toJson().toString());
        assertEquals("cell", built.getList("items").get(1).getString("v"));
        // An element that is not a JSON object gives null rather than a Content.
        assertNull(new ArrayContentSource("[1]").get(0));
    }
}
