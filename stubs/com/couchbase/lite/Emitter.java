// Stand-in for com.couchbase.lite.Emitter (Couchbase Lite 1.x), whose native SQLite storage can't run
// on this host (see Context). Takes the key and value of one view row.
package com.couchbase.lite;

public interface Emitter {
    void emit(Object key, Object value);
}
