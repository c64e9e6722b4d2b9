// Stand-in for com.couchbase.lite.QueryEnumerator (Couchbase Lite 1.x), whose native SQLite storage can't
// run on this host (see Database). The rows of one query run, iterated once or read by index.
package com.couchbase.lite;

import java.util.Iterator;
import java.util.List;

public class QueryEnumerator implements Iterator<QueryRow>, Iterable<QueryRow> {
    private final List<QueryRow> rows;
    private int nextRow;

    QueryEnumerator(List<QueryRow> rows) {
        this.rows = rows;
    }

    public int getCount() {
        return rows.size();
    }

    public QueryRow getRow(int index) {
        return rows.get(index);
    }

    @Override
    public boolean hasNext() {
        return nextRow < rows.size();
    }

    /**
     * Null after the last row.
     */
    @Override
    public QueryRow next() {
        return nextRow < rows.size() ? rows.get(nextRow++) : null;
    }

    @Override
    public Iterator<QueryRow> iterator() {
        return rows.iterator();
    }
}
