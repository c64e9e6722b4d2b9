// Stand-in for com.couchbase.lite.Query (Couchbase Lite 1.x), whose native SQLite storage can't run on
// this host (see Database). A view query with the options the app sets: limit (none by default) and
// descending order.
package com.couchbase.lite;

public class Query {
    private final View view;
    private int limit = Integer.MAX_VALUE;
    private boolean descending;

    Query(View view) {
        this.view = view;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public void setDescending(boolean descending) {
        this.descending = descending;
    }

    /**
     * Maps the documents as they are now and returns the rows in key order (reversed when
     * descending), at most limit of them.
     */
    public QueryEnumerator run() throws CouchbaseLiteException {
        return new QueryEnumerator(view.query(limit, descending));
    }
}
