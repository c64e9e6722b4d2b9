package app.localcontent;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import app.content.ContentList;
import app.content.JsonObjectBuilder;
import app.core.IoUtils;

import app.sync.GroupRegistry;

import com.couchbase.lite.SavedRevision;
import com.couchbase.lite.UnsavedRevision;
import com.couchbase.lite.CouchbaseLiteException;
import com.couchbase.lite.View;
import com.couchbase.lite.Database;
import com.couchbase.lite.DatabaseOptions;
import com.couchbase.lite.Document;
import com.couchbase.lite.Emitter;
import com.couchbase.lite.Manager;
import com.couchbase.lite.Mapper;
import com.couchbase.lite.Query;
import com.couchbase.lite.QueryEnumerator;
import com.couchbase.lite.android.AndroidContext;

public class LocalContentStore {

    private static final String LOG_TAG = "e";
    /**
     * Set once by getInstance and never reset. The static cache helpers read its context and
     * refuse to work while it is null.
     */
    private static LocalContentStore instance;
    private final Context context;
    private Database database;
    private Manager manager;
    /**
     * Formats the lastmodified stamp written by saveDocument. These strings parse neither as long
     * nor as double in the map function, so they are emitted as text keys.
     */
    private final SimpleDateFormat dateFormat;
    /**
     * Built queries keyed by ContentQuery id. Entries are removed only when reopenDatabase
     * replaces the database.
     */
    private HashMap queries = new HashMap();

    private LocalContentStore(Context context, String encryptionKey) {
        this.context = context.getApplicationContext();
        database = openDatabase(encryptionKey);
        // Limits the stored revision tree depth of each document to one.
        database.setMaxRevTreeDepth(1);
        dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZ");
    }

    static String getTag() {
        return LOG_TAG;
    }

    /**
     * An identifier always takes precedence over _limit. Capping the query at one row is also what
     * makes query() return a single document.
     */
    private void configureQuery(Query query, ContentQuery queryDefinition) {
        if (queryDefinition.getIdentifier() != null) {
            // a single document is requested
            query.setLimit(1);
        } else if (queryDefinition.getLimit() != null) {
            query.setLimit(queryDefinition.getLimit());
        }
        query.setDescending(queryDefinition.isDescending());
    }

    /**
     * Adds every usable attachment in one new revision on top of the current one. That revision is
     * saved only when the document has at least one attachment.
     */
    private void attachFiles(LocalDocument2 doc, Document document) throws FileNotFoundException, CouchbaseLiteException {

        if (doc.getAttachments().size() > 0) {
            UnsavedRevision revision = document.getCurrentRevision().createRevision();
            List<InputStream> opened = new ArrayList<InputStream>();
            try {
            for (
                    Binding attachment : (List<Binding>) doc.getAttachments()) {
                Object source = attachment.getSource();
                if (source instanceof String && ((String) source).startsWith("file://")) {
                    String path = (String) source;
                    File file = new File(path.substring("file://".length()));
                    FileInputStream fis = new FileInputStream(file);
                    opened.add(fis);
                    revision.setAttachment(attachment.getName(), attachment.getContentType(), fis);
                }
                else if (source instanceof String && ((String) source).startsWith("content")) {
                    InputStream is = context.getContentResolver().openInputStream(
                            Uri.parse((String) source));
                    opened.add(is);
                    revision.setAttachment(attachment.getName(), attachment.getContentType(), is);
                }


            }

            // The streams must stay open until save has read them. The finally block then closes
            // every stream opened so far, also when save or a later open throws.
            revision.save();
            } finally {
                closeStreams(opened);
            }
        }
    }

    /**
     * Close errors are logged and not rethrown, so one failed close does not stop the remaining
     * streams from closing.
     */
    private static void closeStreams(List<InputStream> streams) {
        for (InputStream s : streams) {
            if (s != null) {
                try {
                    s.close();
                } catch (IOException e) {
                    Log.e(LOG_TAG, "Failed to close attachment stream.");
                }
            }
        }
    }

    static String cacheStream(String fileName, InputStream inputStream) throws IOException {
        File cacheFile = null;
        FileOutputStream fos = null;

        // getCacheDir reads instance.context, so this check must come before it.
        if (instance == null) {
            throw new IOException("No storage enabled, will not cache.");
        }

        cacheFile = getCacheFile(fileName);

        if (cacheFile.exists()) {

        } else {


            try {


                fos = new FileOutputStream(cacheFile);
                IoUtils.copy(inputStream, fos);


            } finally {
                IoUtils.closeQuietly(fos);
            }

        }
        return "file://" + cacheFile.getAbsolutePath();
    }

    /**
     * Does nothing while no store exists. Otherwise it removes the whole cache directory, which
     * getCacheDir recreates on its next call.
     */
    public static void clearCache() {
        if (instance == null) {
            return;
        }
        File cacheDir = getCacheDir();
        IoUtils.deleteRecursively(cacheDir);

    }

    /**
     * Every failure ends in a RuntimeException, so callers never receive null. A null key keeps
     * the option default.
     */
    private Database openDatabase(String encryptionKey) {
        try {
            // The manager is made on the first open and reused, so a reopen only opens a new
            // database through it.
            if (manager == null) {
                manager = new Manager(new AndroidContext(context),
                        Manager.DEFAULT_OPTIONS);
            }
            DatabaseOptions options = new DatabaseOptions();
            // Creation is allowed, so the first run makes an empty database instead of failing.
            options.setCreate(true);
            if (encryptionKey != null) {
                options.setEncryptionKey(encryptionKey);
            }
            return manager.openDatabase("local-content", options);
        } catch (IOException e) {
            Log.e(LOG_TAG, "Failed to create a manager to open the local content database.");
        } catch (CouchbaseLiteException e) {
            Log.e(LOG_TAG, "Failed to open local content database.");
        }
        throw new RuntimeException("Failed to open database for local content.");
    }

    /**
     * @return true if the document was saved.
     */
    private boolean saveDocument(LocalDocument2 doc) {
        // An id looks the document up with getDocument(id), which makes it when it is new,
        // otherwise createDocument() is used.
        Document document;

        if (doc.getId() != null) {
            document = database.getDocument(doc.getId());
        } else {
            document = database.createDocument();
        }

        // merge the document's existing properties with incoming properties
        Map data = new HashMap();
        // Existing properties go in first, then incoming ones override them, then lastmodified is
        // always replaced. Example: existing {a:1, b:2} plus incoming {b:3} gives {a:1, b:3,
        // lastmodified}. With no existing properties, "identifier" is seeded from document.getId().
        Map existingProperties = document.getProperties();
        if (existingProperties != null) {
            data.putAll(existingProperties);
        } else {
            data.put("identifier", document.getId());
        }
        data.putAll(doc.getProperties());
        data.put("lastmodified", dateFormat.format(new Date()));

        try {
            document.putProperties(data);

            // A missing attachment file is only logged, and the save still reports true. Any
            // CouchbaseLiteException from attachFiles reaches the outer catch and returns false even
            // though putProperties(data) has already run.
            try {
                attachFiles(doc, document);
            } catch (FileNotFoundException e) {
                Log.e(LOG_TAG, "Failed to add attachments, could not find file.");
            }

            return true;
        } catch (CouchbaseLiteException e) {
            Log.e(LOG_TAG, "Failed to save document with properties: " + doc.getProperties() + "\nand attachments: " + doc.getAttachments());
            return false;
        }
    }

    /**
     * On first use for an id, builds a view named by the query URI and caches its Query. The map
     * function closes over the first definition seen for that id, and later definitions with the
     * same id get the cached Query unchanged.
     */
    private Query getOrCreateQuery(final ContentQuery queryDefinition) {
        Query query = (Query) queries.get(queryDefinition.getId());
        if (query != null) {
            return query;
        }

        View queryBuilder = database.getView(queryDefinition.getUri());
        // Restricts the view to documents of the type named by the query host.
        queryBuilder.setDocumentType(queryDefinition.getHost());
        queryBuilder.setMap(new Mapper() {
                    @Override
                    public void
                    map(Map doc, Emitter emitter) {
                        // A document is emitted only if every param value equals its property of
                        // the same key. A String never equals a number, so a stored 5 does not
                        // match the param "5".
                        if (queryDefinition.getParams() != null && queryDefinition.getParams().size()
                                > 0) {

                            for (
                                    Object keyObj : queryDefinition.getParams().keySet()) {
                                String key = (String) keyObj;
                                if (!((String) queryDefinition.getParams().get(key)).equals(doc.get(key))) {
                                    return;
                                }
                            }
                        }
                        // Example: with _sort=rank, a rank of "10" is emitted as the long 10,
                        // "1.5" as the double 1.5, and "high" as the string itself. A document
                        // without rank falls back to lastmodified and is skipped, with a log, when
                        // that is missing too.
                        Object sortValue = doc.get(queryDefinition.getLastModifiedField());
                        if (sortValue == null) {
                            sortValue = doc.get("lastmodified");
                            if (sortValue == null) {
                                Log.e(LocalContentStore.getTag(), "Document has no lastmodified");

                                return;
                            }
                        }
                        if (sortValue instanceof String) {

                            try {
                                sortValue = Long.parseLong((String) sortValue);

                                emitter.emit(sortValue, doc);

                            } catch (NumberFormatException e) {
                                try {
                                    sortValue = Double.parseDouble((String) sortValue);
                                    emitter.emit(sortValue, doc);
                                } catch (NumberFormatException e2) {
                                    emitter.emit(sortValue, doc);
                                }
                            }
                        } else {
                            emitter.emit(sortValue, doc);
                        }

                    }
                }, "12");


        // configureQuery runs only here, once per cached id, so limit and descending come from the
        // first definition for that id.
        query = queryBuilder.createQuery();

        configureQuery(query, queryDefinition);

        queries.put(queryDefinition.getId(), query);

        return query;
    }

    /**
     * mkdirs runs on every call, so the directory exists again after clearCache removed it.
     * instance must be non-null.
     */
    private static File getCacheDir() {
        File cacheDir = new File(instance.context.getCacheDir().getPath() + File.separator +
                "local-content-cache");
        cacheDir.mkdirs();
        return cacheDir;
    }

    private static File getCacheFile(String fileName) {
        File cacheDir = getCacheDir();
        return new File(cacheDir, fileName);
    }

    /**
     * Synchronized so concurrent first calls make only one store. The store opens with no
     * encryption key, and the context of later calls is ignored.
     */
    public static synchronized LocalContentStore getInstance(Context context) {
        if (instance == null) {
            instance = new LocalContentStore(context, null);
        }
        return instance;
    }

    /**
     * Runs the full query and reports whether any row came back. A query error is logged and read
     * as no results.
     */
    public boolean hasResults(ContentQuery queryDefinition) {
        try {
            Query query = getOrCreateQuery(queryDefinition);

            return (query.run().getCount() > 0);
        } catch (CouchbaseLiteException e) {
            Log.e(LOG_TAG, "Could not perform createQuery: " + queryDefinition);
            return false;
        }
    }

    /**
     * Clears the attachment cache, deletes the database and reopens it with no encryption key.
     */
    public void clear() {
        reopenDatabase(null);
    }


    /**
     * The cache is cleared before database.delete() runs. If database.delete() throws, the database field is not replaced.
     */
    public void reopenDatabase(String encryptionKey) {
        try {
            LocalContentStore.clearCache();
            database.delete();
            database = openDatabase(encryptionKey);
            // The cached Query objects were built on views of the deleted database, so they are
            // dropped once the new one is open.
            queries.clear();
        } catch (CouchbaseLiteException e) {
            Log.e(LOG_TAG, "Could not delete database.", e);
        }
    }

    /**
     * Collects every matching document first, then deletes them one by one. An empty match returns
     * true with no broadcast. The first failed delete returns false, keeps the deletes already
     * done and skips the broadcast.
     */
    public boolean deleteDocuments(ContentQuery queryDefinition) {
        List results = new ArrayList();


        try {

            Query query = getOrCreateQuery(queryDefinition);
            QueryEnumerator rows = query.run();
            while (rows.hasNext()) {
                Document document = rows.next().getDocument();
                results.add(document);
            }
        } catch (CouchbaseLiteException e) {
            Log.e(LOG_TAG, "Could not perform createQuery: " + queryDefinition);
            return false;
        }

        if (results.isEmpty()) {
            Log.d(LOG_TAG, "No documents to delete.");
            return true;
        }
        boolean deleted = false;
        for (
                Object documentObj : results) {
            Document document = (Document) documentObj;
            try {
                document.delete();
                deleted = true;
            } catch (CouchbaseLiteException e) {
                Log.e(LOG_TAG, "Could not perform document deletion.");
                return false;
            }
        }

        if (deleted) {
            // The query host goes in the third argument, where save and saveAll pass their types
            // in the second.
            GroupRegistry.broadcastChanges(context, null, new String[]{queryDefinition.getHost()});
        }
        return true;
    }


    /**
     * Returns a single LocalDocument when an identifier was given, or the query limit is one, and
     * a row exists. Otherwise it returns a JsonObjectBuilder whose items key holds a ContentList
     * of LocalDocuments, which is empty when nothing matched. A query error is logged and gives
     * null.
     */
    public Object query(ContentQuery contentQuery) {

        try {
            Query query = getOrCreateQuery(contentQuery);
            QueryEnumerator results = query.run();

            if ((contentQuery.getIdentifier() != null || query.getLimit() == 1) && results.hasNext()) {
                // Single request
                Document document = results.getRow(0).getDocument();
                Map properties = document.getProperties();
                SavedRevision revision = document.getCurrentRevision();
                // A document with no current revision gets a null list here, which LocalDocument
                // turns into an empty one.
                List attachments = revision == null ? null : revision.getAttachments();

                return new LocalDocument(properties, attachments);
            }

            List rows = new ArrayList();
            while (results.hasNext()) {
                Document document = results.next().getDocument();
                Map properties = document.getProperties();
                SavedRevision revision = document.getCurrentRevision();
                List attachments = revision == null ? null : revision.getAttachments();

                LocalDocument localDoc = new LocalDocument(properties, attachments);
                rows.add(localDoc);
            }

            Map responseData = new HashMap();
            responseData.put("items", new ContentList(rows));
            return new JsonObjectBuilder(responseData);

        } catch (CouchbaseLiteException e) {
            Log.e(LOG_TAG, "Could not perform createQuery: " + contentQuery);
            return null;
        }
    }

    /**
     * Saves a single document and notifies any observers of Groups for the document's type that it has changed.
     */
    public boolean save(LocalDocument2 doc) {
        // The broadcast only runs after a save that returned true.
        boolean success = saveDocument(doc);

        if (success) {
            GroupRegistry.broadcastChanges(context, new String[]{doc.getType()}, null);
        }

        return success;
    }

    /**
     * Saves a list of documents and notifies any observers of Groups for the documents' types that they have changed.
     */
    public boolean saveAll(List docs) {
        // A HashSet holds the types, so each type is broadcast once however many documents share
        // it. Types of documents that failed to save are left out. The result is true when at
        // least one document saved.
        Set types = new HashSet();
        for (
                LocalDocument2 doc : (List<LocalDocument2>) docs) {
            if (saveDocument(doc)) {
                types.add(doc.getType());
            }
        }

        if (types.size() > 0) {
            GroupRegistry.broadcastChanges(context, (String[]) types.toArray(new String[types.size()]), null);
            return true;
        } else {
            return false;
        }
    }

}
