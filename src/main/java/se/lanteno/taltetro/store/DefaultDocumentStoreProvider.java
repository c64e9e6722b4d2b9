/*
 * Serves JSON content from one configured SQLite store, addressed by URIs whose path selects the
 * level: no segment lists the tables, one segment queries every document of a table, two segments
 * load one document by identifier. getContent and exists open the database from StoreDatabase,
 * begin a transaction, dispatch on the segment count, and always end the transaction in finally.
 * Every URI read through getContent is reduced to scheme, authority and first segment and queued
 * with GroupRegistry under this instance's session id; register and unregister use the same id, so
 * change messages reach the listener for the tables it has read.
 */
package se.lanteno.taltetro.store;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import app.store.StoreConfig;
import app.store.StoreDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.UUID;
import java.util.regex.Pattern;

import app.core.MessagesListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.content.ConfigRequest;
import app.content.Content;
import app.content.JsonContent;

import app.sync.GroupRegistry;

public class DefaultDocumentStoreProvider implements ConfigRequest {

    /**
     * Random per instance; it keys both the URI registrations queued in registerUri and the
     * listener registration, so separate providers do not share subscriptions.
     */
    private final String sessionId = UUID.randomUUID().toString();

    private final Context appContext;
    private final StoreConfig storeConfig;

    private static final String TAG = DefaultDocumentStoreProvider.class.getName();

    public DefaultDocumentStoreProvider(Context context, StoreConfig config) {
        this.appContext = context.getApplicationContext();
        this.storeConfig = config;
    }

    private Pattern compilePattern(String pattern) {
        // A missing pattern and an invalid regex both give null, and queryDocuments then skips
        // filtering instead of failing the query.
        if (pattern == null) {
            return null;
        }

        try {
            return Pattern.compile(pattern, Pattern.CASE_INSENSITIVE);
        } catch (Exception ex) {
            Log.e(TAG, "Could not create pattern: " + pattern);
            return null;
        }
    }

    private boolean hasDocument(SQLiteDatabase db, String tableName, String identifier) {
        // The table name cannot be bound as a parameter, so it is quoted with embedded quotes
        // doubled, while the identifier goes through selectionArgs; any matching row means the
        // document exists.
        String[] selectionArgs = {identifier};
        String[] columns = {"identifier"};
        Cursor cursor = null;
        try {
            cursor = db.query("'" + tableName.replace("'", "''") + "'", columns, "identifier = ? ", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                return true;
            }

            return false;
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    /**
     * Lists all tables of the database.
     * @param db the database to list the tables from
     * @return a Content object containing the tables.
     */
    private Content listTables(SQLiteDatabase db) {
        try {
            List<String> tableNames = StoreUtils.listTables(db);
            JSONArray array = new JSONArray();
            for (String s : tableNames) {
                JSONObject item = new JSONObject();
                try {
                    item.put("name", s);
                    array.put(item);
                } catch (JSONException e) {
                    Log.e(TAG, "Could not add table");
                }
            }
            JSONObject result = new JSONObject();
            result.put("items", array);
            return new JsonContent(result);
        } catch (JSONException e) {
            Log.e(TAG, "Could not parse tables", e);
            return null;
        }
    }

    private Content loadDocument(SQLiteDatabase db, String tableName, String identifier) throws IOException {
        String[] columns = {"document"};
        String[] selectionArgs = {identifier};

        Cursor cursor = null;
        try {
            // An unparsable document is only logged and then falls through to the same IOException
            // as a missing identifier, so callers cannot tell the two apart.
            cursor = db.query("'" + tableName.replace("'", "''") + "'", columns, "identifier = ? ", selectionArgs, null, null, null);
            if (cursor.moveToFirst()) {
                try {
                    return new JsonContent(new JSONObject(cursor.getString(0)));
                } catch (JSONException e) {
                    Log.e(TAG, "Unparsable document", e);
                }
            }

            throw new IOException("No document for identifier " + identifier);

        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    private Integer getIntegerParam(Uri uri, String key, Integer defaultValue) {
        // A missing parameter or a non-numeric one such as "abc" returns defaultValue; the second
        // case is also logged.
        String val = uri.getQueryParameter(key);

        try {
            if (val != null) {
                return Integer.parseInt(val);
            }
        } catch (NumberFormatException e) {
            Log.e(TAG, "invalid integer:" + key, e);
        }

        return defaultValue;
    }

    private void registerUri(Uri uri) {
        StringBuilder buffer = new StringBuilder();
        if (uri.getScheme() != null) {
            buffer.append(uri.getScheme());
            buffer.append("://");
        }
        if (uri.getAuthority() != null) {
            buffer.append(uri.getAuthority());
        }
        List<String> segments = uri.getPathSegments();
        if (segments.size() > 0) {
            if (uri.getAuthority() != null) {
                buffer.append("/");
            }
            buffer.append(segments.get(0));
        }
        String uriString = buffer.toString();
        GroupRegistry.queueRegistration(appContext, sessionId, uriString);
    }

    private boolean matchesField(final JSONObject item, final String fieldPath, final Pattern pattern) {
        // The search value is a field path read with StoreUtils.getStringAtPath. A document
        // without that field never matches, and find accepts a match anywhere in the value,
        // case-insensitive because of compilePattern.
        String value = StoreUtils.getStringAtPath(item, fieldPath);
        if (value == null) {
            return false;
        }

        return pattern.matcher(value).find();
    }

    /**
     * Reads every row of the table ordered by identifier, keeps the rows that pass the optional
     * search filter, sorts them, then pages them; filtering, sorting and paging all happen in
     * memory after the full scan.
     */
    private Content queryDocuments(SQLiteDatabase db, Uri uri) throws IOException {
        String tableName = uri.getPathSegments().get(0);
        String[] columns = {"identifier", "document"};

        Cursor cursor = null;
        try {
            // The table name comes from the uri, so quotes inside it are escaped
            cursor = db.query("'" + tableName.replace("'", "''") + "'", columns, null, null, null, null, "identifier");
            // Each document gets its row identifier written into an "identifier" key, replacing
            // any such key it already had.
            List<JSONObject> result = new ArrayList<JSONObject>();

            String search = uri.getQueryParameter("search");
            Pattern pattern = compilePattern(uri.getQueryParameter("pattern"));
            // limit defaults to null, which turns paging off, while offset defaults to 0 and only
            // matters when a limit is given.
            final Integer limit = getIntegerParam(uri, "limit", null);
            final Integer offset = getIntegerParam(uri, "offset", 0);

            while (cursor.moveToNext()) {
                try {
                    JSONObject doc = new JSONObject(cursor.getString(1));
                    doc.put("identifier", cursor.getString(0));
                    // Filtering applies only when both search and a valid pattern are present; for
                    // example ?search=title&pattern=abc keeps documents whose title contains "abc"
                    // in any case.
                    if (TextUtils.isEmpty(search) || pattern == null ||
                            matchesField(doc, search, pattern)) {
                        result.add(doc);
                    }
                } catch (Exception e) {
                    Log.e(TAG, "Unparsable document", e);
                }
            }

            sortItems(uri, result);
            // total is taken after filtering and sorting but before paging, so it counts every
            // match rather than the returned page.
            int total = result.size();

            if (limit != null) {
                // With 12 matches, offset 5 and limit 10 the end is capped at 12, giving
                // subList(5, 12) and a count of 7; offset 12 gives an empty sublist, and offset 13
                // takes this branch.
                if (offset > result.size()) {
                    result = new ArrayList<JSONObject>();
                } else {
                    result = result.subList(offset, (offset + limit) > result.size() ? result.size() : offset + limit);
                }
            }

            JSONObject json = new JSONObject();
            json.put("items", StoreUtils.toJsonArray(result));
            json.put("count", result.size());
            // total and offset are added only when paging was requested, so an unpaged result has
            // just items and count.
            if (limit != null) {
                json.put("total", total);
                json.put("offset", offset);
            }

            return new JsonContent(json);
        } catch (SQLiteException e) {
            Log.e(TAG, "Failed to read database", e);
            IOException exception = new IOException(e.getMessage());
            // The new IOException takes the cause of the SQLiteException, not the SQLiteException
            // itself; the same holds in the JSON branch below.
            exception.initCause(e.getCause());
            throw exception;
        } catch (JSONException e) {
            Log.e(TAG, "Failed to create wrapper", e);
            IOException exception = new IOException(e.getMessage());
            exception.initCause(e.getCause());
            throw exception;
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    private void sortItems(final Uri uri, List<JSONObject> result) {
        // With no orderby parameter the list keeps the identifier order from the database query.
        final String orderBy = uri.getQueryParameter("orderby");
        if (TextUtils.isEmpty(orderBy)) {
            return;
        }

        // Any order value other than exactly "desc", including a missing one, sorts ascending.
        final boolean ascending = !"desc".equals(uri.getQueryParameter("order"));

        Collections.sort(result, new Comparator<JSONObject>() {
            public int compareObjects(JSONObject o1, JSONObject o2) {
                String v1 = StoreUtils.getStringAtPath(o1, orderBy);
                String v2 = StoreUtils.getStringAtPath(o2, orderBy);
                // A document lacking the field returns Integer.MIN_VALUE or Integer.MAX_VALUE
                // regardless of direction, which places documents lacking the field first in both
                // ascending and descending order; two documents lacking it compare equal.
                if (v1 == null) {
                    if (v2 == null) {
                        return 0;
                    }
                    return Integer.MIN_VALUE;
                }

                if (v2 == null) {
                    return Integer.MAX_VALUE;
                }
                // Values compare as strings ignoring case, so "10" sorts before "9"; the sign flip
                // reverses the order for descending.
                return v1.compareToIgnoreCase(v2) * (ascending ? 1 : -1);
            }

            @Override
            public int compare(JSONObject o1, JSONObject o2) {
                return compareObjects(o1, o2);
            }
        });
    }

    private boolean hasTable(SQLiteDatabase db, String tableName) {
        // Looks the name up in sqlite_master restricted to type "table", so views and indexes of
        // the same name do not count.
        String[] whereArgs = {"table", tableName};
        String[] columns = {"name"};
        Cursor cursor = null;
        try {
            cursor = db.query("sqlite_master", columns, "type = ? AND name = ?", whereArgs, null, null, null);
            if (cursor.moveToFirst()) {
                return true;
            }

            return false;
        } finally {
            DatabaseUtils.closeQuietly(cursor);
        }
    }

    @Override
    public Uri getUri(String query) throws IOException {
        throw new IOException("getUri not implemented for " + getClass().getName());
    }

    @Override
    public void register(MessagesListener listener) {
        GroupRegistry.register(appContext, listener, sessionId);
    }

    @Override
    public boolean exists(String query) {
        // Despite the name the database is opened writable, and the transaction started below
        // wraps only reads.
        SQLiteDatabase db = StoreDatabase.getInstance(appContext, storeConfig).getWritableDatabase();
        Uri uri = Uri.parse(query);

        try {
            db.beginTransaction();
            // A URI with no path refers to the store itself and is reported as existing without
            // touching any table.
            if (uri.getPathSegments().size() < 1) {
                return true;
            }

            String tableName = uri.getPathSegments().get(0);
            if (uri.getPathSegments().size() < 2) {
                return hasTable(db, tableName);
            }

            String identifier = uri.getPathSegments().get(1);
            return hasDocument(db, tableName, identifier);

        } catch (Exception e) {
            return false;
        } finally {
            DatabaseUtils.endTransactionQuietly(db);
        }
    }

    @Override
    public void unregister() {
        GroupRegistry.unregister(appContext, sessionId);
    }

    @Override
    public Content getContent(String query) throws IOException {
        // A null or empty query returns null before any registration or database access.
        if (TextUtils.isEmpty(query)) {
            return null;
        }

        Uri uri = Uri.parse(query);
        // Registration happens before the read, so the URI stays registered even if the lookup
        // below fails.
        registerUri(uri);

        SQLiteDatabase db = StoreDatabase.getInstance(appContext, storeConfig).getWritableDatabase();
        try {
            db.beginTransaction();
            if (uri.getPathSegments().size() < 1) {
                return listTables(db);
            }

            if (uri.getPathSegments().size() < 2) {
                return queryDocuments(db, uri);
            }

            String identifier = uri.getPathSegments().get(1);
            String tableName = uri.getPathSegments().get(0);
            return loadDocument(db, tableName, identifier);
        } catch (SQLiteException e) {
            IOException exception = new IOException(e.getMessage());
            exception.initCause(e.getCause());
            throw exception;
        } finally {
            DatabaseUtils.endTransactionQuietly(db);
        }
    }
}
