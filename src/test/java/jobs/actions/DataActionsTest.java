/*
 * Drives data-changing actions through StartApp.dispatch on a newly started activity and checks
 * the stores the app keeps: the Environment values, FormPreferences, ReadTracker,
 * ContentModificationStore, LocalContentStore, the backend cache and the intent sent to
 * SyncService. Each test sends an action as single-quoted JSON. It asserts both dispatch's boolean
 * and the state left behind. The boolean is true when the action is handled, and false in the
 * tested cases of a missing or unusable parameter. Saves and deletes that finish on the background
 * executor are flushed with Run.drain before the store is read. The Recorder provider stands in
 * for other apps' providers, so the calls that reach them can be checked.
 */
package jobs.actions;

import static se.lanteno.taltetro.StartApp.dispatch;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.content.Content;
import app.content.ContentModificationStore;
import app.core.Environment;
import app.core.ReadTracker;
import app.form.FormPreferences;
import app.localcontent.LocalContentStore;
import app.localcontent.QueryUriParser;
import se.lanteno.taltetro.sync.SyncService;
import taltetro.backend.CacheStoreProvider;

/** Actions that change what the app keeps: values, read state, local content, caches, sync. */
@RunWith(RobolectricTestRunner.class)
public class DataActionsTest {

    /**
     * Main activity from Run.start; every dispatch in a test runs against it.
     */
    private Activity activity;

    /**
     * Runs before each test, so each one gets its own newly started activity.
     */
    @Before
    public void start() throws Exception {
        activity = Run.start();
    }

    @Test
    public void setEnvironmentVariableStoresAUserValue() throws Exception {
        // The literal parameter carries a key and a value. The key color is stored under the
        // env_usr_ prefixed name, the same name that a $env_usr_ reference reads in the sequence
        // test.
        assertTrue(dispatch(activity, "{'action': 'set-environment-variable', 'parameter': {'type': 'literal', 'value': {'key': 'color', 'value': 'red'}}}"));

        assertEquals("red", Environment.getInstance().getValue("env_usr_color"));
        // Without a key there is nothing to store the value under, so dispatch returns false.
        assertFalse(dispatch(activity, "{'action': 'set-environment-variable', 'parameter': {'type': 'literal', 'value': {'value': 'red'}}}"));
    }

    @Test
    public void resetValuesClearsOneFormOrAllAndTellsTheChannel() throws Exception {
        // Two forms are stored so the test can tell resetting one form from resetting all of them.
        FormPreferences.put(activity, "signup", "{}");
        FormPreferences.put(activity, "order", "{}");

        // A string parameter names a single form: signup is cleared while order keeps its value.
        assertTrue(dispatch(activity, "{'action': 'reset-values', 'parameter': 'signup'}"));
        assertNull(FormPreferences.get(activity, "signup"));
        assertEquals("{}", FormPreferences.get(activity, "order"));
        // The reset is announced by a broadcast whose action is the channel receiver name joined
        // to the form name by a dash.
        assertEquals("app.form.ChannelReceiver-signup", lastBroadcast());

        // With no parameter every form is cleared, and the broadcast ends in ALL instead of a form
        // name.
        assertTrue(dispatch(activity, "{'action': 'reset-values'}"));
        assertNull(FormPreferences.get(activity, "order"));
        assertEquals("app.form.ChannelReceiver-ALL", lastBroadcast());
    }

    @Test
    public void readStateActionsMarkItemsAndResetGroups() throws Exception {
        ReadTracker tracker = ReadTracker.getInstance(activity);

        // The guid string is split on the given separator into the keys a, b and c of group news,
        // so the unread count becomes 3.
        assertTrue(dispatch(activity, "{'action': 'mark-unread', 'parameter': {'type': 'literal', 'value': {'content': 'news', 'guid': 'a,b,c', 'separator': ','}}}"));
        assertEquals(3, tracker.getUnreadCount("news"));
        assertFalse(tracker.isRead("a"));

        // Marking one key read takes the count from 3 to 2.
        assertTrue(dispatch(activity, "{'action': 'mark-read', 'parameter': {'type': 'literal', 'value': {'content': 'news', 'guid': 'a'}}}"));
        assertTrue(tracker.isRead("a"));
        assertEquals(2, tracker.getUnreadCount("news"));

        // Only b belongs to the news group; x was never marked unread.
        String items = "{'items': [{'id': 'b'}, {'id': 'x'}]}";
        // The items come from content and each key from config's itemkey, where $id reads each
        // item's id field. So b is marked read, and c is the one item left unread.
        assertTrue(dispatch(activity, "{'action': 'mark-all-read', 'content': {'type': 'literal', 'value': " + items + "},"
                + " 'config': {'type': 'literal', 'value': {'itemkey': '$id'}}}"));
        assertTrue(tracker.isRead("b"));
        assertEquals(1, tracker.getUnreadCount("news"));

        // The group name comes as a plain string parameter, and the group's count goes to 0.
        assertTrue(dispatch(activity, "{'action': 'reset-unread-count', 'parameter': 'news'}"));
        assertEquals(0, tracker.getUnreadCount("news"));
        // Without a group name there is nothing to reset, and dispatch returns false.
        assertFalse(dispatch(activity, "{'action': 'reset-unread-count'}"));

        // a parameter that is not JSON is the item key itself
        assertTrue(dispatch(activity, "{'action': 'mark-unread', 'parameter': 'item-7'}"));
        assertFalse(tracker.isRead("item-7"));
        assertTrue(dispatch(activity, "{'action': 'mark-read', 'parameter': 'item-7'}"));
        assertTrue(tracker.isRead("item-7"));
    }

    @Test
    public void updateAndDeleteLocalContentChangeTheLocalModifications() throws Exception {
        assertTrue(dispatch(activity, "{'action': 'update-local-content', 'parameter': {'type': 'literal', 'value':"
                + " {'content': 'tasks.json', 'uid': 't1', 'key': 'done', 'value': 'yes'}}}"));
        // The change is kept as a modification of item uid t1 in tasks.json and read back as a
        // field of that item.
        assertEquals("yes", ContentModificationStore.getInstance().getItemForUid("tasks.json", "t1").getString("done"));

        // Deleting by content name drops that content's modifications, so t1 has none left.
        assertTrue(dispatch(activity, "{'action': 'delete-local-content', 'parameter': 'tasks.json'}"));
        assertNull(ContentModificationStore.getInstance().getItemForUid("tasks.json", "t1"));
    }

    @Test
    public void saveObjectAndDeleteObjectStoreAndRemoveLocalDocuments() throws Exception {
        LocalContentStore store = LocalContentStore.getInstance(activity);
        // The bindings fill the object's properties: the text property is looked up from the text
        // field of the action's content.
        String config = "{'object': 'note', 'bindings': [{'property': 'text', 'source': {'type': 'lookup', 'value': 'text'}}]}";

        // Stores a note whose text comes from the content's Hello through the binding.
        assertTrue(dispatch(activity, "{'action': 'save-object', 'config': {'type': 'literal', 'value': " + config + "},"
                + " 'content': {'type': 'literal', 'value': {'text': 'Hello'}}}"));
        // The save finishes on the background executor, so the store is read only after drain.
        Run.drain();
        Content saved = ((Content) store.query(QueryUriParser.parse("local://note"))).getList("items").get(0);
        assertEquals("Hello", saved.getString("text"));

        String query = "note?identifier=" + saved.getString("identifier");
        assertTrue(dispatch(activity, "{'action': 'delete-object', 'parameter': '" + query + "'}"));
        Run.drain();
        // Once the background delete has run, the same query finds nothing.
        assertFalse(store.hasResults(QueryUriParser.parse("local://" + query)));
    }

    @Test
    public void setLanguageKeepsTheChosenLanguage() throws Exception {
        // The language comes as a language code, and the localization manager's locale reports
        // that code afterwards.
        assertTrue(dispatch(activity, "{'action': 'set-language', 'parameter': 'sv'}"));

        assertEquals("sv", app.core.LocalizationManager.getInstance().getLocale().getLanguage());
    }

    @Test
    public void setBadgeCountAndContentProviderPokeCallTheProviders() throws Exception {
        // Makes an app in that package answer the home intent; with it in place, the badge action
        // reaches the provider registered as com.android.badge.
        Run.offer(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_HOME), "com.zui.launcher");
        // Both providers are Recorders, so each call they get is logged as the method name
        // followed by its argument.
        Recorder badge = Robolectric.setupContentProvider(Recorder.class, "com.android.badge");
        Recorder poked = Robolectric.setupContentProvider(Recorder.class, "org.example.provider");

        // The count reaches the badge provider in the extras under app_badge_count and is recorded
        // as setAppBadgeCount 4.
        assertTrue(dispatch(activity, "{'action': 'set-badge-count', 'parameter': '4'}"));
        assertEquals("setAppBadgeCount 4", badge.calls.get(0));
        // A count that does not parse as a number makes dispatch return false.
        assertFalse(dispatch(activity, "{'action': 'set-badge-count', 'parameter': 'four'}"));

        // The whole content URI is passed as the string argument of a poke call, made to the
        // provider that owns that authority.
        assertTrue(dispatch(activity, "{'action': 'content-provider-poke', 'parameter': 'content://org.example.provider/items/1'}"));
        assertEquals("poke content://org.example.provider/items/1", poked.calls.get(0));
    }

    @Test
    public void refreshDataItemsSyncsTheNamedItems() throws Exception {
        // The parameter is a comma-separated list. The extras hold news.json without the space
        // that followed the comma, so the names are trimmed.
        assertTrue(dispatch(activity, "{'action': 'refresh-data-items', 'parameter': 'home.json, news.json'}"));

        // The last started service is the one this dispatch started.
        List<Intent> started = shadowOf(activity.getApplication()).getAllStartedServices();
        Intent sync = started.get(started.size() - 1);
        assertEquals(SyncService.class.getName(), sync.getComponent().getClassName());
        List<String> items = java.util.Arrays.asList(sync.getStringArrayExtra("items"));
        // Exactly two names arrive, each without surrounding spaces.
        assertTrue(items.contains("home.json") && items.contains("news.json") && items.size() == 2);
    }

    @Test
    public void removeBackendCacheDeletesTheCachedResponseOfThePath() throws Exception {
        // The cache file name is the String.hashCode of the path followed by .cachefile. That is
        // the name under which the cache holds the response for path news.
        String cached = "news".hashCode() + ".cachefile";
        // Seeds a cached {} response with status 200, so the removal has a file to delete.
        CacheStoreProvider.getCacheStore(activity).write(activity, cached, new ByteArrayInputStream("{}".getBytes()), 200, 0, 2);
        assertTrue(CacheStoreProvider.getCacheStore(activity).exists(activity, cached));

        // The path in config selects which cached response is removed.
        assertTrue(dispatch(activity, "{'action': 'remove-backend-cache', 'config': {'type': 'literal', 'value': {'path': 'news'}}}"));

        assertFalse(CacheStoreProvider.getCacheStore(activity).exists(activity, cached));
        // A config without a path makes dispatch return false.
        assertFalse(dispatch(activity, "{'action': 'remove-backend-cache', 'config': {'type': 'literal', 'value': {'sendall': true}}}"));
    }

    @Test
    public void sequenceRunsEveryStepInOrder() throws Exception {
        // The parameter is a JSON array inside a string. Its steps run in order, so the toast's
        // $env_usr_step resolves against the value the first step set.
        assertTrue(dispatch(activity, "{'action': 'sequence', 'parameter': '["
                + "{\"action\": \"set-environment-variable\", \"parameter\": {\"type\": \"literal\", \"value\": {\"key\": \"step\", \"value\": \"one\"}}},"
                + "{\"action\": \"toast\", \"parameter\": \"$env_usr_step\"}]'}"));

        // The toast shows one, so the variable was set before the second step resolved it.
        assertEquals("one", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void toastShowsTheResolvedParameter() throws Exception {
        assertTrue(dispatch(activity, "{'action': 'toast', 'parameter': 'Saved'}"));

        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        // An empty message makes dispatch return false.
        assertFalse(dispatch(activity, "{'action': 'toast', 'parameter': ''}"));
    }

    /**
     * Returns the action of the most recent broadcast sent through the application.
     */
    private String lastBroadcast() {
        List<Intent> sent = shadowOf(activity.getApplication()).getBroadcastIntents();
        return sent.get(sent.size() - 1).getAction();
    }

    /** Another app's content provider: records the calls it gets. */
    public static class Recorder extends ContentProvider {
        /**
         * Calls in the order they arrive; the tests read index 0 as the first call.
         */
        final List<String> calls = new ArrayList<>();

        @Override
        public Bundle call(String method, String arg, Bundle extras) {
            // A string argument is logged as given; when there is none, the badge count from the
            // extras is logged instead.
            calls.add(method + " " + (arg != null ? arg : extras.getInt("app_badge_count")));
            return null;
        }

        @Override
        public boolean onCreate() {
            // Returns true to report that the provider loaded.
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            // Only call records anything; the other provider methods return null or 0.
            return null;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
