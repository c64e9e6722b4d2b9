/*
 * Locates the legacy SQLite file content_modifications.db in the app's database directory and
 * opens it read-only for migration, returning null when the file does not exist or cannot be
 * opened.
 */
package app.content;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;

public abstract class ContentModificationsHelper extends SQLiteOpenHelper {

    /**
     * Used both to open the file and, after a full migration, to delete it.
     */
    public static File getLegacyDatabasePath(Context context) {
        return context.getDatabasePath("content_modifications.db");
    }

    public static SQLiteDatabase openLegacyDatabase(Context context) {
        SQLiteDatabase oldDb = null;
        File file = getLegacyDatabasePath(context);
        if (file.exists()) {
            try {
                oldDb = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY);
            } catch (SQLiteException ignore) {
            }
        }
        return oldDb;
    }

    protected ContentModificationsHelper() {
        super((Context) null, (String) null, 0, (SQLiteDatabase.OpenParams) null);
    }
}
