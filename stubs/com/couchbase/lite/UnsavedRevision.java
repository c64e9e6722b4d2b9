// Stand-in for com.couchbase.lite.UnsavedRevision (Couchbase Lite 1.x), whose native SQLite storage can't
// run on this host (see Database). An editable copy of a revision; save() stores it as the child of the
// revision it was made from (409 if the document changed in between).
package com.couchbase.lite;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

public final class UnsavedRevision extends Revision {
    private final String parentRevisionId;
    private Map<String, Object> properties;

    UnsavedRevision(Document document, SavedRevision parent) {
        super(document);
        if (parent == null) {
            parentRevisionId = null;
            properties = new LinkedHashMap<>();
            properties.put("_id", document.getId());
        } else {
            parentRevisionId = parent.getId();
            try {
                properties = (Map<String, Object>) Database.copy(parent.getProperties());
            } catch (CouchbaseLiteException e) {
                throw new IllegalStateException("Stored properties are not JSON", e);
            }
        }
    }

    /**
     * Null until saved.
     */
    @Override
    public String getId() {
        return null;
    }

    /**
     * The editable properties.
     */
    @Override
    public Map<String, Object> getProperties() {
        return properties;
    }

    public void setProperties(Map<String, Object> properties) {
        this.properties = properties;
    }

    /**
     * Adds or replaces an attachment; its content is read when the revision is saved.
     */
    public void setAttachment(String name, String contentType, InputStream contentStream) {
        Attachment attachment = new Attachment(contentStream, contentType);
        attachment.setName(name);
        attachment.setRevision(this);
        Object attachments = properties.get("_attachments");
        Map<String, Object> updated = attachments instanceof Map
                ? new LinkedHashMap<>((Map<String, Object>) attachments) : new LinkedHashMap<>();
        updated.put(name, attachment);
        properties.put("_attachments", updated);
    }

    public SavedRevision save() throws CouchbaseLiteException {
        boolean deletion = Boolean.TRUE.equals(properties.get("_deleted"));
        return new SavedRevision(document, document.getDatabase().putRevision(document.getId(), properties,
                parentRevisionId, deletion));
    }
}
