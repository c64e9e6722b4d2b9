package se.lanteno.taltetro.store;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import app.store.StoreConfig;
import app.store.StoreDatabase;

import app.sync.GroupRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

public class DocumentStore {

    private static final String TAG = "se.lanteno.taltetro.store.b";

    /**
     * `source` supplies the name used in tracked URIs and the URL saved by `setLast`.
     */
    private final StoreConfig source;
    private final StoreDatabase database;

    // All user tables in the database
    private List tableNames;

    // Store URIs of all tables that have been modified
    private Set trackedUris = new HashSet();

    /**
     * Opens the writable database right away to list its tables; `listTables` drops `last`,
     * `sqlite_master` and `android_metadata`, so `tableNames` starts with document tables only.
     */
    public DocumentStore(Context context, StoreConfig source) {
        this.source = source;
        database = StoreDatabase.getInstance(context, source);
        tableNames = StoreUtils.listTables(database.getWritableDatabase());
    }

    private void trackUri(String doc_type) {
        trackedUris.add("store://" + source.getName() + "/" + doc_type);
    }

    /**
     * The name is wrapped in single quotes with embedded quotes doubled, so `o'clock` becomes
     * `'o''clock'`; `if not exists` still covers a table missing from the cached list.
     */
    private void ensureTable(SQLiteDatabase db, String tableName) {
        //only create table if it's not already there
        if (!tableNames.contains(tableName)) {
            db.execSQL("create table if not exists '" + tableName.replace("'", "''") + "'"
                            + "(identifier text primary key, lastmodified text, document text)");
            // The name is cached only after `execSQL` returns, so a failed create leaves it out
            // and the next write tries again.
            tableNames.add(tableName);
        }
    }

    /**
     * The URI is recorded before the write starts, so it is tracked whether or not the insert
     * succeeds.
     */
    private void insertRecord(String tableName, ContentValues values) {
        trackUri(tableName);

        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.beginTransaction();
            // Creating the table inside the same transaction means the new table and its first row
            // commit or roll back together.
            ensureTable(db, tableName);
            tableName = "'" + tableName.replace("'", "''") + "'";
            // `identifier` is the primary key, so saving an identifier already in this table
            // replaces the whole row.
            db.insertWithOnConflict(tableName, null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Insert into " + tableName + " failed for " + values.get("identifier"), e);
        } finally {
            DatabaseUtils.endTransactionQuietly(db);
        }
    }

    public void deleteDocument(String documentId) {
        // A snapshot of every known table is taken because an identifier may sit in more than one
        // type table, and it is removed from each one.
        String[] tables = (String[]) tableNames.toArray(new String[tableNames.size()]);

        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        try {
            String[] whereArgs = new String[1];
            whereArgs[0] = documentId;
            for (String table : tables) {
                String quotedTable = "'" + table.replace("'", "''") + "'";
                // Only tables where a row was actually removed are tracked for the change
                // broadcast.
                if (db.delete(quotedTable, "identifier = ?", whereArgs) > 0) {
                    trackUri(table);
                }
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Failed to delete item " + documentId, e);
        } finally {
            DatabaseUtils.endTransactionQuietly(db);
        }
    }

    /**
     * Returns the `last` column of the first row, or null when the table is empty or the query
     * fails.
     */
    public String getLast() {
        SQLiteDatabase db = database.getWritableDatabase();
        db.beginTransaction();
        String result = null, sqlQuery = "select last from last";
        Cursor cursor = null;
        try {
            cursor = db.rawQuery(sqlQuery, null);
            if (cursor.moveToFirst()) {
                result = DatabaseUtils.getStringOrNull(cursor, 0);
            }
            db.setTransactionSuccessful();
        } catch (SQLException e) {
            Log.e(TAG, "Query failed: " + sqlQuery, e);
        } finally {
            if (cursor != null) {
                DatabaseUtils.closeQuietly(cursor);
            }
            DatabaseUtils.endTransactionQuietly(db);
        }
        return result;
    }

    /**
     * `getString` throws `JSONException` when `doc_type` or `doc_lastmodified` is missing, before
     * anything is written; the stored document is the whole object, `doc_type` included.
     */
    public void saveDocument(String identifier, JSONObject item) throws JSONException {
        ContentValues values = new ContentValues();

        String documentType = item.getString("doc_type");
        values.put("identifier", identifier);
        values.put("lastmodified", item.getString("doc_lastmodified"));
        values.put("document", item.toString());

        insertRecord(documentType, values);
    }

    /**
     * Passes the tracked URIs with an empty second array; clearing afterwards means each URI is
     * reported once per batch of writes.
     */
    public void notifyChanged(Context context) {
        GroupRegistry.broadcastChanges(context, (String[]) trackedUris.toArray(new String[trackedUris.size()]),
                new String[0]);
        trackedUris.clear();
    }

    /**
     * `SQLException` is not caught here, so it reaches the caller after `finally` ends the
     * transaction.
     */
    public void setLast(String last) {
        ContentValues values = new ContentValues();
        values.put("last", last);
        values.put("url", source.getUrl());

        SQLiteDatabase db = database.getWritableDatabase();
        try {
            db.beginTransaction();
            db.insertWithOnConflict("last", null, values, SQLiteDatabase.CONFLICT_REPLACE);
            db.setTransactionSuccessful();
        } finally {
            DatabaseUtils.endTransactionQuietly(db);
        }
    }
}
