// Stand-in for com.couchbase.lite.Document (Couchbase Lite 1.x, couchbase-lite-java-core 1.4.1), whose
// native SQLite storage can't run on this host (see Database). A document reads its current revision
// from the database each time, so every Document object for an id sees the latest save.
package com.couchbase.lite;

import java.util.Map;

public class Document {
    private final Database database;
    private final String documentId;

    public Document(Database database, String documentId) {
        this.database = database;
        this.documentId = documentId;
    }

    public Database getDatabase() {
        return database;
    }

    public String getId() {
        return documentId;
    }

    /**
     * True when the current revision is a deletion.
     */
    public boolean isDeleted() {
        Map<String, Object> stored = database.getStoredRevision(documentId);
        return stored != null && Boolean.TRUE.equals(stored.get("_deleted"));
    }

    /**
     * Null for a document never saved or deleted.
     */
    public SavedRevision getCurrentRevision() {
        Map<String, Object> stored = database.getStoredRevision(documentId);
        if (stored == null || Boolean.TRUE.equals(stored.get("_deleted"))) {
            return null;
        }
        return new SavedRevision(this, stored);
    }

    /**
     * The current revision's properties with "_id" and "_rev", or null without a current revision.
     */
    public Map<String, Object> getProperties() {
        SavedRevision revision = getCurrentRevision();
        return revision == null ? null : revision.getProperties();
    }

    public Object getProperty(String key) {
        Map<String, Object> properties = getProperties();
        return properties == null ? null : properties.get(key);
    }

    /**
     * Saves the properties as a new revision. An update must carry the current "_rev" (as the map
     * from getProperties does), else it fails with a conflict (409). "_deleted": true deletes.
     */
    public SavedRevision putProperties(Map<String, Object> properties) throws CouchbaseLiteException {
        String parentRevisionId = (String) properties.get("_rev");
        boolean deletion = Boolean.TRUE.equals(properties.get("_deleted"));
        return new SavedRevision(this, database.putRevision(documentId, properties, parentRevisionId, deletion));
    }

    /**
     * Adds a deletion revision; the document then counts as deleted and leaves all views.
     */
    public boolean delete() throws CouchbaseLiteException {
        SavedRevision current = getCurrentRevision();
        if (current == null) {
            throw new CouchbaseLiteException("Document not found: " + documentId, 404);
        }
        database.putRevision(documentId, current.getProperties(), current.getId(), true);
        return true;
    }

    public UnsavedRevision createRevision() {
        return new UnsavedRevision(this, getCurrentRevision());
    }

    /**
     * Hands the updater a new revision of the current one and saves it if the updater returns true;
     * on a conflict (another save came between) it starts again from the new current revision.
     * Returns null when the updater declines.
     */
    public SavedRevision update(DocumentUpdater updater) throws CouchbaseLiteException {
        while (true) {
            UnsavedRevision revision = createRevision();
            if (!updater.update(revision)) {
                return null;
            }
            try {
                return revision.save();
            } catch (CouchbaseLiteException e) {
                if (e.getStatusCode() != 409) {
                    throw e;
                }
            }
        }
    }

    public interface DocumentUpdater {
        boolean update(UnsavedRevision newRevision);
    }
}
