// Stand-in for com.couchbase.lite.Revision (Couchbase Lite 1.x), whose native SQLite storage can't run
// on this host (see Database). The common part of saved and unsaved revisions: the document and the
// attachments listed under "_attachments".
package com.couchbase.lite;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class Revision {
    protected Document document;

    protected Revision(Document document) {
        this.document = document;
    }

    public Document getDocument() {
        return document;
    }

    public abstract String getId();

    public abstract Map<String, Object> getProperties();

    public List<Attachment> getAttachments() {
        List<Attachment> result = new ArrayList<>();
        Map<String, Object> properties = getProperties();
        Object attachments = properties == null ? null : properties.get("_attachments");
        if (attachments instanceof Map) {
            for (Object entryObj : ((Map) attachments).entrySet()) {
                Map.Entry entry = (Map.Entry) entryObj;
                if (entry.getValue() instanceof Attachment) {
                    result.add((Attachment) entry.getValue());
                } else if (entry.getValue() instanceof Map) {
                    result.add(new Attachment(this, (String) entry.getKey(), (Map<String, Object>) entry.getValue()));
                }
            }
        }
        return result;
    }
}
