package se.lanteno.taltetro.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Utility class to retrieve store information
 */
/* package */abstract class StoreUtils {

    /**
     * @param db SQLite database to list tables in
     * @return a list of user table names in this database
     */
    static List listTables(SQLiteDatabase db) {

        List<String> results = new ArrayList<String>();

        String command = "SELECT name FROM sqlite_master WHERE type='table'";
        Cursor c = db.rawQuery(command, null);
        if (c.moveToFirst()) {
            while (!c.isAfterLast()) {
                results.add(c.getString(c.getColumnIndexOrThrow("name")));
                c.moveToNext();
            }
        }

        c.close();

        //remove the tables which are only for internal use
        results.remove("last");
        // Only internal names are removed, so every name returned is treated as a document table
        // by DocumentStore.
        results.remove("sqlite_master");
        results.remove("android_metadata");

        return results;
    }

    /**
     * @param doc js object (root object)
     * @param path path string with syntax like "root.object1.object2"
     * @return json object at specified path from the doc, or null if not found or invalid format
     */
    static JSONObject getJsonObjectAtPath(JSONObject doc, String path) {
        // "a.b.c" walks into a, then b, then returns the object under c. A path of only dots, such
        // as "..", splits to nothing and yields null.
        if (doc == null || path == null) {
            return null;
        }

        // break "root.object1.object2" to "root", "object1", and "object2", or "title" to "title" etc
        String[] dimensions = path.split("\\.");

        // no traversable dims, root doc is not interesting
        if (dimensions.length == 0) {
            return null;
        }

        //get the jsobject up to one before the last dimension
        for (int i = 0; i < dimensions.length - 1; i++) {
            try {
                // getJSONObject throws when the key is missing or not an object, and both cases
                // end as null.
                doc = doc.getJSONObject(dimensions[i]);
            } catch (JSONException je) {
                return null;
            }
        }

        //the result, if parent of last dim exists
        return doc.optJSONObject(dimensions[dimensions.length - 1]);
    }

    /**
     * @param doc js object (root object)
     * @param path path string with syntax like "root.object1.object2.value"
     * @return value at specified path from the doc, or null if not found or invalid format
     */
    static String getStringAtPath(JSONObject doc, String path) {
        // A missing last key gives "" rather than null, because optString returns "". Null means
        // only that an object on the way was missing. A number value 3 comes back as "3".
        if (path == null || doc == null) {
            return null;
        }

        // given "root.object1.object2.title" and "title";
        int lastDot = path.lastIndexOf(".");

        // "title" has no dot and is read at the top level. "a.b.title" splits into parent path
        // "a.b" and key "title".
        if (lastDot == -1) {
            // no dot, just try top level
            return doc.optString(path);
        }

        // given "root.object1.object2" or null;
        JSONObject parent = StoreUtils.getJsonObjectAtPath(doc, path.substring(0, lastDot));

        if (parent == null) {
            // an object on the path was null
            return null;
        }

        return parent.optString(path.substring(lastDot + 1));
    }

    static JSONArray toJsonArray(List list) {
        JSONArray jsonArray = new JSONArray();
        // Any element that is not a JSONObject makes this loop throw ClassCastException.
        for (JSONObject o : (List<JSONObject>) list)
            jsonArray.put(o);
        return jsonArray;
    }
}
