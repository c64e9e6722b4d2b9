/*
 * Stores recorded actions in a local SQLite table. Callers can read them back with an extra UTC
 * timestamp column, delete them by id or by age, and insert new rows on a fresh thread. Inserts go
 * through a synchronized method, so concurrent background inserts on one helper are serialized.
 * Raising the schema version drops all stored rows.
 */
package se.lanteno.taltetro.statistics;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import app.logging.Logger;

public class StatisticsDatabase extends SQLiteOpenHelper {
    /**
     * Formatted in UTC so stored strings match CURRENT_TIMESTAMP and datetime('now'), which SQLite
     * produces in UTC.
     */
    private static final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS");

    static {
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
    }

    private final Context context;

    public StatisticsDatabase(Context context) {
        super(context, "statistics.db", null, 2);
        this.context = context.getApplicationContext();
    }

    private String sanitize(String s) {
        // Null values and values longer than 1000 characters are stored as the literal text
        // "null"; for example, a 1200-character title becomes "null".
        return ((s == null || s.length() > 1000) ? "null" : s);
    }

    static void insertFromThread(StatisticsDatabase db, String action, String parameter, String title, Date time) {
        db.insertAction(action, parameter, title, time);
    }

    private synchronized void insertAction(String action, String parameter, String title, Date date) {
        action = sanitize(action);
        parameter = sanitize(parameter);
        title = sanitize(title);
        SQLiteDatabase db = getWritableDatabase();
        ContentValues values = new ContentValues();
        // With no date the column is left out, and the table default CURRENT_TIMESTAMP fills it.
        if (date != null) {
            String dateStr = dateFormat.format(date);
            values.put("timestamp", dateStr);
        }
        values.put("action", action);
        values.put("parameter", parameter);
        values.put("title", title);
        try {
            // Failures are logged and not rethrown, so a failed insert drops only that row.
            db.insertOrThrow("actions", "parameter", values);
        } catch (Exception err) {
            Logger.error(err, "Could not insert action");
        }
    }

    public void deleteOlderThan(Long expiryInSeconds) {
        SQLiteDatabase db = getWritableDatabase();
        // Example: 86400 deletes rows older than one day. The text comparison works because both
        // sides start with the same yyyy-MM-dd HH:mm:ss layout.
        db.execSQL("DELETE FROM actions WHERE timestamp< datetime('now', '-" + expiryInSeconds + " second')");
    }

    public void deleteByIds(Long[] ids) {
        // Ids are joined into text such as "3, 7, 9" for the IN list.
        String idsString = TextUtils.join(", ", ids);
        SQLiteDatabase db = getWritableDatabase();
        db.execSQL(String.format("DELETE FROM actions WHERE _id IN (%s);", idsString));
    }

    public Cursor queryActions() {
        SQLiteDatabase db = getReadableDatabase();
        // timeutc reformats the stored timestamp as ISO 8601 with an explicit +0000 offset; the
        // caller must close the cursor.
        return db.rawQuery("select *,strftime('%Y-%m-%dT%H:%M:%S+0000', timestamp) as timeutc from actions", null);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        String sql = "create table actions (_id INTEGER PRIMARY KEY autoincrement,action TEXT,parameter TEXT,title TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Any version change drops the table, which discards actions not yet uploaded.
        db.execSQL("DROP TABLE IF EXISTS actions");
        String sql = "create table actions (_id INTEGER PRIMARY KEY autoincrement,action TEXT,parameter TEXT,title TEXT,timestamp DATETIME DEFAULT CURRENT_TIMESTAMP)";
        db.execSQL(sql);
    }

    void insertInBackground(final String action, final String parameter, final String title, final Date time) {
        // Each call starts its own thread, and rows land in whatever order those threads reach the
        // synchronized insert.
        new Thread(new Runnable() {
            @Override
            public void run() {
                insertFromThread(StatisticsDatabase.this, action, parameter, title, time);
            }
        }).start();
    }
}
