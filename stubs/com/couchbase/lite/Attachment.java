// Stand-in for com.couchbase.lite.Attachment (Couchbase Lite 1.x), whose native SQLite storage can't run
// on this host (see Database). A named body of a revision: a new one carries its stream until saved; a
// stored one reads its file beside the document.
package com.couchbase.lite;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.Map;

public final class Attachment {
    private Revision revision;
    private String name;
    private final String contentType;
    private final InputStream body;
    private final Map<String, Object> metadata;

    public Attachment(InputStream contentStream, String contentType) {
        this.body = contentStream;
        this.contentType = contentType;
        this.metadata = null;
    }

    Attachment(Revision revision, String name, Map<String, Object> metadata) {
        this.revision = revision;
        this.name = name;
        this.metadata = metadata;
        this.contentType = (String) metadata.get("content_type");
        this.body = null;
    }

    public Revision getRevision() {
        return revision;
    }

    public String getName() {
        return name;
    }

    public String getContentType() {
        return contentType;
    }

    /**
     * A stored body whose file is gone gives status 404.
     */
    public InputStream getContent() throws CouchbaseLiteException {
        if (body != null) {
            return body;
        }
        Document document = revision.getDocument();
        try {
            return new FileInputStream(document.getDatabase().attachmentFile(document.getId(),
                    (String) metadata.get("digest")));
        } catch (FileNotFoundException e) {
            throw new CouchbaseLiteException("Attachment body not found: " + name, e, 404);
        }
    }

    void setName(String name) {
        this.name = name;
    }

    void setRevision(Revision revision) {
        this.revision = revision;
    }
}
