// Stand-in for com.couchbase.lite.Manager (Couchbase Lite 1.x, couchbase-lite-java-core 1.4.1). The real
// library stores its databases through Couchbase's native SQLite library, which isn't built for this
// host (UnsatisfiedLinkError under Robolectric). Here each database is a folder "<name>.cblite2" in the
// context's files directory holding one JSON file per document, so a new Manager on the same
// directory finds the data again.
package com.couchbase.lite;

import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

public final class Manager {
    public static final ManagerOptions DEFAULT_OPTIONS = new ManagerOptions();

    private final File directory;
    private final Map<String, Database> databases = new HashMap<>();

    public Manager(Context context, ManagerOptions options) throws IOException {
        directory = context.getFilesDir();
        if (!directory.isDirectory() && !directory.mkdirs()) {
            throw new IOException("Unable to create directory for: " + directory);
        }
    }

    /**
     * Returns the database already open under this name, else opens it from its folder. Without
     * create a missing database gives status 404. The files are not encrypted, so a key is refused
     * (501) rather than ignored.
     */
    public synchronized Database openDatabase(String name, DatabaseOptions options) throws CouchbaseLiteException {
        if (name == null || !name.matches("[a-z][a-z0-9_$()+/-]*")) {
            throw new CouchbaseLiteException("Invalid database name: " + name, 400);
        }
        if (options.getEncryptionKey() != null) {
            throw new CouchbaseLiteException("Encryption is not available", 501);
        }
        Database database = databases.get(name);
        if (database == null) {
            File folder = new File(directory, name.replace('/', ':') + ".cblite2");
            if (!folder.isDirectory() && !options.isCreate()) {
                throw new CouchbaseLiteException("Database not found: " + name, 404);
            }
            database = new Database(this, name, folder);
            databases.put(name, database);
        }
        return database;
    }

    synchronized void forgetDatabase(Database database) {
        if (databases.get(database.getName()) == database) {
            databases.remove(database.getName());
        }
    }
}
