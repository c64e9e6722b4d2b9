/*
 * Keeps one SQLite helper per store key, opened on first request with write-ahead logging and
 * cached in a static map for the life of the process. The schema is a single table that maps a url
 * to its last value.
 */
package app.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import se.lanteno.taltetro.store.DatabaseUtils;

/**
 * Database helper for the store cache.
 */
public class StoreDatabase extends SQLiteOpenHelper {

    private static Map instances = new ConcurrentHashMap();

    private StoreDatabase(Context context, String name) {
        super(context, name, null, 1);
    }

    private synchronized static void open(Context context, String key) {
        // The application context is used so that the cached helper holds no Activity. For
        // example, key "news-sv" opens "store-news-sv.db".
        final StoreDatabase db = new StoreDatabase(context.getApplicationContext(), "store-" + key + ".db");
        enableWal(db);
        instances.put(key, db);
    }

    private static void enableWal(StoreDatabase db) {
        Cursor cursor = null;
        try {
            // getWritableDatabase opens or creates the file here, so onCreate runs on this first
            // access.
            cursor = db.getWritableDatabase().rawQuery("PRAGMA journal_mode=WAL", null);
            cursor.moveToNext();
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    /**
     * The check and the open happen under one lock, so two threads cannot create two helpers for
     * the same key.
     */
    public synchronized static StoreDatabase getInstance(Context context, StoreConfig config) {
        final String key = config.getKey();

        if(!instances.containsKey(key)) {
            open(context, key);
        }

        return (StoreDatabase) instances.get(key);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("create table if not exists last (last text, url text primary key)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

    }
}
