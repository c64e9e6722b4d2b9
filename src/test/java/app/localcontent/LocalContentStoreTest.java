package app.localcontent;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.content.Content;

/**
 * The local store as save-object and local:// queries use it: documents are found by type through
 * the query's view, sorted by the sort field, merged on update and gone after deletion.
 */
@RunWith(RobolectricTestRunner.class)
public class LocalContentStoreTest {

    @Test
    public void savedDocumentsAreQueriedByTypeUpdatedAndDeleted() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        LocalContentStore store = LocalContentStore.getInstance(app);
        // The store is shared across the process, so it is emptied first to keep earlier saves out
        // of the results.
        store.clear();
        // A small file in the cache dir serves as the attachment; its text is read back through
        // the URL the document gives.
        File photo = new File(app.getCacheDir(), "photo.txt");
        try (OutputStream out = new FileOutputStream(photo)) {
            out.write("a photo".getBytes(StandardCharsets.UTF_8));
        }

        // rank is saved as a string; the sort below still orders it as a number.
        assertTrue(store.save(LocalDocument2.builder().setType("note").putProperty("title", "Ten")
                .putProperty("rank", "10")
                .addAttachment(new Binding("photo", "text/plain", "file://" + photo.getAbsolutePath())).build()));
        assertTrue(store.save(LocalDocument2.builder().setType("note").putProperty("title", "Two")
                .putProperty("rank", "2").build()));
        assertTrue(store.save(LocalDocument2.builder().setType("task").putProperty("title", "A task")
                .putProperty("rank", "1").build()));

        // Only notes, in numeric order of the sort field; _descending reverses it.
        assertEquals(Arrays.asList("Two", "Ten"), titles(store.query(QueryUriParser.parse("local://note?_sort=rank"))));
        // In text order "10" would come before "2"; Two before Ten ascending shows the ranks
        // compare as numbers, and _descending turns that round.
        assertEquals(Arrays.asList("Ten", "Two"),
                titles(store.query(QueryUriParser.parse("local://note?_sort=rank&_descending=true"))));

        // Index 1 of the ascending list is Ten, rank 10.
        String id = items(store.query(QueryUriParser.parse("local://note?_sort=rank"))).getJSONObject(1)
                .getString("identifier");
        String byId = "local://note?identifier=" + id;
        // A query by identifier gives the single LocalDocument, not the {"items": [...]} list the
        // other queries give.
        LocalDocument ten = (LocalDocument) store.query(QueryUriParser.parse(byId));
        assertEquals("Ten", ten.getString("title"));
        assertEquals("a photo", read(ten.getString("photo")));
        assertEquals("a photo", read(ten.optString("photo")));

        // Saving under the id merges: what the update leaves out stays, the attachment too.
        assertTrue(store.save(LocalDocument2.builder().setId(id).setType("note").putProperty("title", "Ten again")
                .build()));
        LocalDocument updated = (LocalDocument) store.query(QueryUriParser.parse(byId));
        assertEquals("Ten again", updated.getString("title"));
        // rank stays "10" though the update left it out.
        assertEquals("10", updated.getString("rank"));
        assertEquals("a photo", read(updated.getString("photo")));

        // Deleting by the same query returns true; afterwards the query has no results and only
        // Two remains.
        assertTrue(store.deleteDocuments(QueryUriParser.parse(byId)));
        assertFalse(store.hasResults(QueryUriParser.parse(byId)));
        assertEquals(Arrays.asList("Two"), titles(store.query(QueryUriParser.parse("local://note?_sort=rank"))));
    }

    /**
     * Query results are Content whose JSON keeps the documents under "items".
     */
    private static JSONArray items(Object result) throws Exception {
        return ((Content) result).toJson().getJSONArray("items");
    }

    private static List<String> titles(Object result) throws Exception {
        JSONArray items = items(result);
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < items.length(); i++) {
            titles.add(items.getJSONObject(i).getString("title"));
        }
        return titles;
    }

    private static String read(String fileUrl) throws Exception {
        return new String(Files.readAllBytes(new File(fileUrl.substring("file://".length())).toPath()),
                StandardCharsets.UTF_8);
    }
}
