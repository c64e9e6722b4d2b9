// Stand-in for com.couchbase.lite.DatabaseOptions (Couchbase Lite 1.x), whose native SQLite storage
// can't run on this host (see Context). Only the options the app sets: create and encryption key.
package com.couchbase.lite;

public class DatabaseOptions {
    private boolean create;
    private Object encryptionKey;

    public void setCreate(boolean create) {
        this.create = create;
    }

    public boolean isCreate() {
        return create;
    }

    public void setEncryptionKey(Object encryptionKey) {
        this.encryptionKey = encryptionKey;
    }

    public Object getEncryptionKey() {
        return encryptionKey;
    }
}
