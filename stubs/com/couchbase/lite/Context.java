// Stand-in for com.couchbase.lite.Context (Couchbase Lite 1.x, couchbase-lite-java-core 1.4.1). The real
// library stores its databases through Couchbase's native SQLite library, built only for Android ABIs
// (and x86 Linux desktops), so under Robolectric on this host it fails with UnsatisfiedLinkError. The
// stand-ins in this package keep the same API over plain files. Only what the Manager needs: the
// directory its databases live in.
package com.couchbase.lite;

import java.io.File;

public interface Context {
    File getFilesDir();
}
