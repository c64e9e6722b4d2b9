// Stand-in for com.couchbase.lite.CouchbaseLiteException (Couchbase Lite 1.x), whose native SQLite
// storage can't run on this host (see Context). Carries an HTTP-like status code as the library does
// (404 not found, 409 conflict, ...).
package com.couchbase.lite;

public class CouchbaseLiteException extends Exception {
    private final int statusCode;

    public CouchbaseLiteException(String message, int statusCode) {
        super(message);
        this.statusCode = statusCode;
    }

    public CouchbaseLiteException(String message, Throwable cause, int statusCode) {
        super(message, cause);
        this.statusCode = statusCode;
    }

    int getStatusCode() {
        return statusCode;
    }

    @Override
    public String toString() {
        return "CouchbaseLiteException, Status: " + statusCode + " (" + getMessage() + ")";
    }
}
