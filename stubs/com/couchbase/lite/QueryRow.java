// Stand-in for com.couchbase.lite.QueryRow (Couchbase Lite 1.x), whose native SQLite storage can't run
// on this host (see Database). One emitted row: key, value (JSON copies) and the document it came from.
package com.couchbase.lite;

public class QueryRow {
    private final Database database;
    private final String documentId;
    private final Object key;
    private final Object value;

    QueryRow(Database database, String documentId, Object key, Object value) {
        this.database = database;
        this.documentId = documentId;
        this.key = key;
        this.value = value;
    }

    public Document getDocument() {
        return database.getDocument(documentId);
    }

    public Object getKey() {
        return key;
    }

    public Object getValue() {
        return value;
    }

    public String getDocumentId() {
        return documentId;
    }
}
