/*
 * Keeps local edits of named content in a Couchbase Lite database called "local-modifications",
 * where each document holds a "type" (the content name), a "uid" and a "row" field with a JSON
 * string of key/value pairs. init creates one shared instance, which getInstance then returns. Its
 * constructor opens the store and starts a background thread that copies rows over from the legacy
 * SQLite database. Writes go through writeModification, which finds the document by uid, merges or
 * inserts the key, and broadcasts the content name through GroupRegistry; reads use views filtered
 * by "type" and turn each row back into JSON.
 */
package app.content;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Query;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.View;
import com.couchbase.lite.Document;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.QueryEnumerator;

import com.couchbase.lite.android.AndroidContext;

import app.logging.Logger;

import app.sync.GroupRegistry;

import app.content.Content;
import app.content.JsonContent;

public class ContentModificationStore {

    /**
     * Shared by the whole process; it stays null until init runs, and getInstance throws until
     * then.
     */
    private static ContentModificationStore instance;

    private Database store;
    /**
     * Held as the application context, which lives as long as the process, because the migration
     * thread and the broadcasts use it after the constructor returns.
     */
    private final Context context;

    /**
     * If opening fails, the error is only logged and store stays null; migration starts either
     * way, on its own thread, so it can run at the same time as the first calls made on this
     * instance.
     */
    private ContentModificationStore(Context context, String key) {
        this.context = context.getApplicationContext();
        try {
            this.store = openStore(key);
        } catch (IOException | CouchbaseLiteException e) {
            Logger.error(e, "Could not open database");
        }
        startMigration();
    }

    /**
     * Builds the view "doc-<content>", which setDocumentType limits to documents whose "type"
     * equals content. It emits each one that has a string "row", keyed by its _id, with the whole
     * property map as the value that getContentItems and getItemForUid read back. The "3" is the
     * map version: Couchbase Lite rebuilds the index only when this string changes, so a changed
     * map body needs a new version.
     */
    private Query queryDocuments(String content) {
        View view = store.getView("doc-" + content);
        view.setDocumentType(content);
        view.setMap(new Mapper() {
            @Override
            public void map(Map revision, Emitter emitter) {
                Object row = revision.get("row");
                if (row instanceof String) {
                    emitter.emit(revision.get("_id"), revision);
                }
            }
        }, "3");
        return view.createQuery();
    }

    /**
     * A null value has nothing to store, so no document is created; for example, writing key
     * "title" with null for an unknown uid leaves the store unchanged. Otherwise the new
     * document's row holds just this one pair, e.g. {"title":"A"}.
     */
    private void insertRow(String contentName, String uid, String key, String value) throws JSONException, CouchbaseLiteException {
        if (value == null) {
            return;
        }
        Map<String, Object> newRow = new HashMap<>();
        newRow.put("type", contentName);
        newRow.put("uid", uid);
        JSONObject row = new JSONObject();
        row.put(key, value);
        newRow.put("row", row.toString());
        store.createDocument().putProperties(newRow);
    }

    /**
     * Builds a separate view for each content and uid pair, named "id-<content>?<uid>", whose map
     * captures uid and emits the _id of every matching document; writeModification uses only the
     * first result.
     */
    private Query queryIdByUid(String contentName, String uid) {
        View view = store.getView("id-" + contentName + "?" + uid);
        view.setDocumentType(contentName);
        view.setMap(new Mapper() {
            @Override
            public void map(Map revision, Emitter emitter) {
                Object revisionUid = revision.get("uid");
                if (revisionUid instanceof String && revisionUid.equals(uid)) {
                    Object revisionId = revision.get("_id");
                    emitter.emit(revisionId, revisionId);
                }
            }
        }, "3");
        return view.createQuery();
    }

    /**
     * init must have been called first; otherwise this throws rather than returning null.
     */
    public static ContentModificationStore getInstance() {
        if (instance == null) {
            throw new RuntimeException("Content modification store has not been initialized");
        }
        return instance;
    }

    /**
     * Synchronized so that two racing callers cannot both create an instance; later calls are
     * ignored, and the null key means the database is opened without encryption.
     */
    public synchronized static void init(Context context) {
        if (instance == null) {
            instance = new ContentModificationStore(context, null);
        }
    }

    /**
     * Copies every row of the legacy content_modifications table with override false, so values
     * already in the new store win over legacy ones. A row that fails is logged and marks the run
     * as failed. The legacy file is deleted only if every row was written, so a later start copies
     * the whole table again. The cursor and the database are closed in finally, before that
     * delete.
     */
    private void migrateLegacyDatabase() {
        SQLiteDatabase oldDb = ContentModificationsHelper.openLegacyDatabase(this.context);
        if (oldDb == null) {
            return;
        }
        Cursor cursor = null;
        boolean failed = false;
        try {
            cursor = oldDb.rawQuery("SELECT * from content_modifications;", null);
            int indexContent = cursor.getColumnIndex("content");
            int indexUID = cursor.getColumnIndex("uid");
            int indexKey = cursor.getColumnIndex("key");
            int indexValue = cursor.getColumnIndex("value");
            if (cursor.moveToFirst()) {
                do {
                    String content = cursor.getString(indexContent);
                    String uid = cursor.getString(indexUID);
                    String key = cursor.getString(indexKey);
                    String value = cursor.getString(indexValue);
                    try {
                        writeModification(content, uid, key, value, false);
                    } catch (CouchbaseLiteException | JSONException error) {
                        Logger.error(error, "Could not migrate local modification");
                        failed = true;
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            oldDb.close();
        }
        if (!failed) {
            SQLiteDatabase.deleteDatabase(ContentModificationsHelper.getLegacyDatabasePath(this.context));
        }
    }

    /**
     * Replaces only the "row" property on the pending revision and keeps the others; returning
     * true tells Document.update to save it.
     */
    private static boolean updateRow(JSONObject newRow, UnsavedRevision writer) {
        Map values = writer.getProperties();
        values.put("row", newRow.toString());
        writer.setProperties(values);
        return true;
    }

    private void startMigration() {
        // Runs off the calling thread because migration reads SQLite and writes many documents.
        new Thread(() -> migrateLegacyDatabase()).start();
    }

    /**
     * With a non-null key the database is opened encrypted; setCreate makes the first open create
     * it.
     */
    private Database openStore(String key) throws IOException, CouchbaseLiteException {
        Manager factory = new Manager(new AndroidContext(this.context), Manager.DEFAULT_OPTIONS);
        DatabaseOptions options = new DatabaseOptions();
        options.setCreate(true);
        if (key != null) {
            options.setEncryptionKey(key);
        }
        return factory.openDatabase("local-modifications", options);
    }

    /**
     * Parses the stored row, then writes the value only when override is set or the key is absent.
     * org.json's put with a null value removes the key, so a null value deletes that field, and a
     * row left empty deletes the whole document. Example: row {"title":"A"}, key "title", value
     * null and override true give {}, so the document is deleted; with override false and "title"
     * present, nothing changes.
     */
    private void applyModification(Document document, String key, String value, boolean override) throws JSONException, CouchbaseLiteException {
        String oldContent = (String) document.getProperty("row");
        final JSONObject newRow = new JSONObject(oldContent);
        if (override || newRow.opt(key) == null) {
            newRow.put(key, value);
            if (newRow.length() != 0) {
                document.update(writer -> updateRow(newRow, writer));
            } else {
                document.delete();
                if (!document.isDeleted()) {
                    Logger.warn("Document not deleted");
                }
            }
        }
    }

    /**
     * Reopens the database without encryption.
     */
    public void clear() {
        reset(null);
    }

    /**
     * Deletes the whole database, covering all content, then reopens an empty one with the given
     * key; a failure is only logged.
     */
    public void reset(final String key) {
        try {
            store.delete();
            store = openStore(key);
        } catch (CouchbaseLiteException | IOException e) {
            Logger.error(e, "Could not delete database.");
        }
    }

    /**
     * Deletes every document of this content, then broadcasts the content name once; a null
     * content does nothing.
     */
    public void clearContent(String content) {
        if (content == null) {
            return;
        }
        Query query = queryDocuments(content);
        try {
            QueryEnumerator iterator = query.run();
            while (iterator.hasNext()) {
                String documentId = iterator.next().getDocumentId();
                Document document = store.getDocument(documentId);
                if (document != null) {
                    document.delete();
                    if (!document.isDeleted()) {
                        Logger.warn("Document not deleted (Clear whole content)");
                    }
                }
            }
            GroupRegistry.broadcastChanges(this.context, new String[]{content}, new String[0]);
        } catch (CouchbaseLiteException error) {
            Logger.error(error, "Failed to delete local modifications");
        }
    }

    /**
     * Returns {"content": name, "items": [...]}, where each item is a document's row with its uid
     * added; for example, row {"title":"A"} with uid "u1" gives {"title":"A","uid":"u1"}. On a
     * query or JSON error it returns content over an empty object.
     */
    public Content getContentItems(String content) {

        Query query = queryDocuments(content);

        QueryEnumerator iterator;
        try {
            iterator  = query.run();
            JSONArray contentItems = new JSONArray();
            while (iterator.hasNext()) {
                Map revisionMap = (Map) iterator.next().getValue();
                JSONObject row = new JSONObject((String) revisionMap.get("row"));
                row.put("uid", revisionMap.get("uid"));
                contentItems.put(row);
            }

            JSONObject contentOfContent = new JSONObject();
            contentOfContent.put("content", content);
            contentOfContent.put("items", contentItems);

            return new JsonContent(contentOfContent);
        } catch (CouchbaseLiteException | JSONException error) {
            Logger.error(error, "Failed to run content query");
        }
        return new JsonContent(new JSONObject());
    }

    /**
     * Scans every document of the content and returns the first one whose uid matches, as its row
     * without a uid field. Returns null when none matches or the query fails.
     */
    public JSONObject getItemForUid(String content, String uid) {

        Query query = queryDocuments(content);

        try {
            QueryEnumerator iterator = query.run();
            while (iterator.hasNext()) {
                Map revisionMap = (Map) iterator.next().getValue();
                Object id = revisionMap.get("uid");
                if (id instanceof String && id.equals(uid)) {
                    return new JSONObject((String) revisionMap.get("row"));
                }
            }
        } catch (CouchbaseLiteException | JSONException error) {
            Logger.error(error, "Failed to run content query");
        }
        return null;
    }

    /**
     * Always overwrites any existing value for the key.
     */
    public void setModification(String content, String uid, String key, String value) {
        updateModification(content, uid, key, value, true);
    }

    /**
     * Errors are logged and swallowed, so callers get no sign that the write failed.
     */
    public void updateModification(String content, String uid, String key, String value, boolean override) {
        try {
            writeModification(content, uid, key, value, override);
        } catch (CouchbaseLiteException | JSONException error) {
            Logger.error(error, "Could not update local modification");
        }
    }

    /**
     * Updates the first document found for this uid, or inserts a new one. It then broadcasts the
     * content name even when nothing was written, e.g. when override is false and the key already
     * exists.
     */
    private void writeModification(String content, String uid, String key, String value, boolean override) throws CouchbaseLiteException, JSONException {
        Query query = queryIdByUid(content, uid);
        QueryEnumerator iterator = query.run();
        if (iterator.hasNext()) {
            String documentId = iterator.next().getDocumentId();
            Document doc = store.getExistingDocument(documentId);
            applyModification(doc, key, value, override);
        } else {
            insertRow(content, uid, key, value);
        }
        if (content != null) {
            GroupRegistry.broadcastChanges(this.context, new String[]{content}, new String[0]);
        }
    }
}
