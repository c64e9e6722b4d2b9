// Stand-in for com.couchbase.lite.Mapper (Couchbase Lite 1.x), whose native SQLite storage can't run
// on this host (see Context). A view's map function: called with the properties of each current,
// non-deleted document (_id and _rev included) and emits its index rows.
package com.couchbase.lite;

import java.util.Map;

public interface Mapper {
    void map(Map<String, Object> document, Emitter emitter);
}
