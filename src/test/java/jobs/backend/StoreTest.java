/*
 * Checks that a sync applies a document store's delta operations. The test registers one store,
 * "news", in the documentstore index. It serves a delta with two UPDATEs and a LAST event, syncs,
 * and reads the articles and the store metadata. A second delta deletes one article and updates
 * the other. A 503 response is then expected to leave the store as it was. last() returns the most
 * recent request to the store url, which shows the Last-Event-ID each sync sent.
 */
package jobs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.content.Content;
import app.core.SyncScheduler;
import app.util.ConfigLoader;
import backend.BackendServer;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.StartApp;

/**
 * Document stores: after each sync every store of the `documentstore` index fetches its delta
 * file (asking from its last event on) and applies it; store:// and store://meta read the result.
 */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    /**
     * An UPDATE operation template whose placeholders are the identifier, doc_lastmodified and
     * title. For example, format(ARTICLE, "a2", "2", "Snow") updates a2 to the title Snow.
     */
    private static final String ARTICLE = "{\"operation\":\"UPDATE\",\"parameters\":{\"identifier\":\"%s\",\"object\":"
            + "{\"doc_type\":\"article\",\"doc_lastmodified\":\"%s\",\"title\":\"%s\"}}}";

    @Test
    public void syncAppliesTheStoreDelta() throws Exception {
        BackendServer server = Backend.server();
        TaltetroActivity activity = Backend.start("{\"documentstore\":\"stores.json\"}");
        // The store index is written after the start, so the stores are first read at the sync
        // below.
        StartApp.item(activity, "stores.json", "{\"stores\":[{\"name\":\"news\",\"url\":\"" + Backend.url + "/stores/news\",\"authtype\":\"taltetro\"}]}");
        server.put("/stores/news", "{\"operations\":[" + String.format(ARTICLE, "a1", "1", "Rain") + ","
                + String.format(ARTICLE, "a2", "1", "Sun") + ",{\"operation\":\"LAST\",\"parameters\":{\"last\":\"e1\"}}]}");
        sync(activity);

        assertEquals("[Rain, Sun]", titles(activity, "store://news/article"));
        assertEquals("news", content(activity, "store://meta/news").toJson().getJSONArray("stores").getJSONObject(0).getString("name"));

        server.put("/stores/news", "{\"operations\":[{\"operation\":\"DELETE\",\"parameters\":{\"identifier\":\"a1\"}},"
                + String.format(ARTICLE, "a2", "2", "Snow") + ",{\"operation\":\"LAST\",\"parameters\":{\"last\":\"e2\"}}]}");
        sync(activity);

        // The second sync asked from e1, the value of the first delta's LAST operation.
        assertEquals("e1", last(server).headers.getFirst("Last-Event-ID"));
        assertEquals("[Snow]", titles(activity, "store://news/article"));
        // The DELETE operation removed a1, so it is no longer found under its own uri.
        assertFalse(ConfigLoader.forUrl(activity, "store://news/article/a1").exists("store://news/article/a1"));

        // A failing backend leaves the store as it is.
        server.put("/stores/news", "Maintenance", "Status: 503");
        sync(activity);
        // The failed sync did not advance the last event: the request still carried e2, and the
        // content is unchanged.
        assertEquals("e2", last(server).headers.getFirst("Last-Event-ID"));
        assertEquals("[Snow]", titles(activity, "store://news/article"));
    }

    private static BackendServer.Received last(BackendServer server) {
        // reduce((a, b) -> b) keeps the last request to /stores/news, from the most recent sync.
        return server.requests().stream().filter(request -> request.path.equals("/stores/news")).reduce((a, b) -> b).get();
    }

    private static Content content(Context context, String uri) throws Exception {
        return (Content) ConfigLoader.forUrl(context, uri).getContent(uri);
    }

    private static String titles(Context context, String uri) throws Exception {
        StringBuilder titles = new StringBuilder();
        JSONObject json = content(context, uri).toJson();
        for (int i = 0; i < json.getJSONArray("items").length(); i++) {
            titles.append(i > 0 ? ", " : "").append(json.getJSONArray("items").getJSONObject(i).getString("title"));
        }
        // Formats the titles like List.toString, for example "[Rain, Sun]".
        return "[" + titles + "]";
    }

    private static void sync(Context context) throws Exception {
        // Every sync in these tests is started and then followed by Backend.runServices before its
        // result is checked.
        SyncScheduler.startSync(context);
        Backend.runServices();
    }
}
