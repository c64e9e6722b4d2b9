/*
 * Records which group ids are confirmed. A lazily created shared instance loads the private
 * preference file into an in-memory map once, and each markConfirmed updates both the map and the
 * file. isConfirmed reads only the map, so a new mark is visible before the asynchronous apply
 * finishes.
 */
package app.core;

import android.content.Context;

import java.util.Map;

public class ConfirmedGroups {
    private static ConfirmedGroups instance;
    private final Context appContext;
    private final Map confirmedMap;

    private ConfirmedGroups(Context context) {
        this.appContext = context.getApplicationContext();
        this.confirmedMap = context.getSharedPreferences("confirmed_groups_preference", Context.MODE_PRIVATE).getAll();
    }

    public static void markConfirmed(Context context, String groupId) {
        getInstance(context).persistConfirmed(groupId);
    }

    private void persistConfirmed(String groupId) {
        this.confirmedMap.put(groupId, Boolean.TRUE);
        this.appContext.getSharedPreferences("confirmed_groups_preference", Context.MODE_PRIVATE)
            .edit()
            .putBoolean(groupId, true)
            .apply();
    }

    /**
     * Synchronized so concurrent first calls build a single instance; the first caller's context
     * is the one kept.
     */
    private static synchronized ConfirmedGroups getInstance(Context context) {
        if (instance == null) {
            instance = new ConfirmedGroups(context);
        }
        return instance;
    }

    public static boolean isConfirmed(Context context, String groupId) {
        return getInstance(context).containsGroup(groupId);
    }

    private boolean containsGroup(String groupId) {
        // Any non-null stored value counts as confirmed.
        return this.confirmedMap.get(groupId) != null;
    }
}
