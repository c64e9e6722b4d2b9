/*
 * Static helpers that close cursors and end transactions without letting exceptions escape, and
 * that read nullable string columns, so the store classes can call them from finally blocks.
 */
package se.lanteno.taltetro.store;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

public abstract class DatabaseUtils {
	private static final String TAG = "a";

	public static void closeQuietly(Cursor cursor) {
		try {
			if (cursor != null) {
				cursor.close();
			}
		} catch (Exception e) {
			// ignore
		}
	}

    protected static void endTransactionQuietly(SQLiteDatabase database) {
        // Ending only when a transaction is open skips a null database or one whose transaction
        // already ended.
        if (database != null && database.inTransaction()) {
            try {
                database.endTransaction();
            } catch (IllegalStateException e) {
                Log.w(TAG, "Ignoring benign failure while ending transaction.", e);
            }
        }
    }

	protected static String getStringOrNull(Cursor c, int index) {
		// Checks isNull first so a SQL NULL column yields Java null.
		if (c.isNull(index)) {
			return null;
		}

		return c.getString(index);
	}
}
