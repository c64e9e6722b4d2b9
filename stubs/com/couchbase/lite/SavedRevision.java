// Stand-in for com.couchbase.lite.SavedRevision (Couchbase Lite 1.x), whose native SQLite storage can't
// run on this host (see Database). A stored revision: its id "N-digest" and its properties (read-only).
package com.couchbase.lite;

import java.util.Collections;
import java.util.Map;

public final class SavedRevision extends Revision {
    private final Map<String, Object> properties;

    SavedRevision(Document document, Map<String, Object> properties) {
        super(document);
        this.properties = Collections.unmodifiableMap(properties);
    }

    @Override
    public String getId() {
        return (String) properties.get("_rev");
    }

    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    /**
     * A new revision to edit, starting from a copy of these properties.
     */
    public UnsavedRevision createRevision() {
        return new UnsavedRevision(document, this);
    }
}
