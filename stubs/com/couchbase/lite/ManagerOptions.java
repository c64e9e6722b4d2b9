// Stand-in for com.couchbase.lite.ManagerOptions (Couchbase Lite 1.x), whose native SQLite storage
// can't run on this host (see Context). The app only passes Manager.DEFAULT_OPTIONS, so it holds no
// option.
package com.couchbase.lite;

public class ManagerOptions {
}
