// Stand-in for com.couchbase.lite.android.AndroidContext (couchbase-lite-android 1.4.1), whose native
// SQLite storage can't run on this host (see com.couchbase.lite.Context). Databases live in the
// Android context's files directory, as with the real library.
package com.couchbase.lite.android;

import java.io.File;

public class AndroidContext implements com.couchbase.lite.Context {
    private final android.content.Context wrappedContext;

    public AndroidContext(android.content.Context wrappedContext) {
        this.wrappedContext = wrappedContext;
    }

    @Override
    public File getFilesDir() {
        return wrappedContext.getFilesDir();
    }
}
