package app.core;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.regex.Pattern;

import org.json.JSONArray;

/**
 * Keeps the read state of items: each group holds the keys of its unread items, and a group's
 * unread count is the number of those keys. Every change is broadcast locally, as the changed
 * groups (actionChangedKey) and the changed item keys (actionItemStateChangedKey or
 * actionMultipleItemsStateChangedKey).
 */
public class ReadTracker {
    public static final String actionChangedKey = ReadTracker.class.getName() + ".CHANGED";
    public static final String actionItemStateChangedKey = ReadTracker.class.getName() + ".ITEM_CHANGED";
    public static final String actionMultipleItemsStateChangedKey = ReadTracker.class.getName() + ".ITEMS_CHANGED";
    public static final String changedExtraKey = "changed";
    public static final String itemExtraKey = "item";
    public static final String multipleItemsExtraKey = "items";

    /**
     * One entry per group: the group name and the set of its unread item keys.
     */
    private static final String PREFERENCES = "read-tracker";
    /**
     * Group of the keys marked unread without a group.
     */
    private static final String NO_GROUP = "";

    private static ReadTracker instance;
    private final Context appContext;
    private final SharedPreferences preferences;

    private ReadTracker(Context context) {
        this.appContext = context.getApplicationContext();
        this.preferences = appContext.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public static synchronized ReadTracker getInstance(Context context) {
        if (instance == null) {
            instance = new ReadTracker(context);
        }
        return instance;
    }

    public synchronized int getUnreadCount(String group) {
        if (group == null) {
            return 0;
        }
        return preferences.getStringSet(group, Collections.<String>emptySet()).size();
    }

    /**
     * An item is read unless some group holds it as unread.
     */
    public synchronized boolean isRead(String key) {
        for (Object keys : preferences.getAll().values()) {
            if (keys instanceof Set && ((Set) keys).contains(key)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The guid may list several guids split by separator; each item key is prefix + guid + suffix.
     */
    public void markItemRead(String group, String guid, String separator, String prefix, String suffix) {
        update(group, toKeys(guid, separator, prefix, suffix), true);
    }

    public void markItemUnread(String group, String guid, String separator, String prefix, String suffix) {
        update(group, toKeys(guid, separator, prefix, suffix), false);
    }

    public void markRead(String key) {
        update(null, Collections.singleton(key), true);
    }

    public void markUnread(String key) {
        update(NO_GROUP, Collections.singleton(key), false);
    }

    public void markItemsRead(Set<String> keys) {
        update(null, keys, true);
    }

    /**
     * Resets the group's unread count: all its items count as read.
     */
    public synchronized void refreshGroup(String group) {
        Set<String> keys = preferences.getStringSet(group, Collections.<String>emptySet());
        if (keys.isEmpty()) {
            return;
        }
        Set<String> changed = new HashSet<>(keys);
        preferences.edit().remove(group).apply();
        broadcast(Collections.singleton(group), changed);
    }

    private static Set<String> toKeys(String guid, String separator, String prefix, String suffix) {
        Set<String> keys = new HashSet<>();
        if (TextUtils.isEmpty(guid)) {
            return keys;
        }
        String[] guids = TextUtils.isEmpty(separator) ? new String[]{guid} : guid.split(Pattern.quote(separator));
        for (String id : guids) {
            if (!TextUtils.isEmpty(id)) {
                keys.add((prefix != null ? prefix : "") + id + (suffix != null ? suffix : ""));
            }
        }
        return keys;
    }

    /**
     * Marking read without a group clears the keys from every group. Marking unread adds them to
     * the group.
     */
    private synchronized void update(String group, Set<String> keys, boolean read) {
        Set<String> groups = new HashSet<>();
        if (read && TextUtils.isEmpty(group)) {
            groups.addAll(preferences.getAll().keySet());
        } else {
            groups.add(group != null ? group : NO_GROUP);
        }

        Set<String> changedGroups = new HashSet<>();
        Set<String> changedKeys = new HashSet<>();
        SharedPreferences.Editor editor = preferences.edit();
        for (String name : groups) {
            Set<String> unread = new HashSet<>(preferences.getStringSet(name, Collections.<String>emptySet()));
            for (String key : keys) {
                if (read ? unread.remove(key) : unread.add(key)) {
                    changedGroups.add(name);
                    changedKeys.add(key);
                }
            }
            if (changedGroups.contains(name)) {
                if (unread.isEmpty()) {
                    editor.remove(name);
                } else {
                    editor.putStringSet(name, unread);
                }
            }
        }
        editor.apply();

        if (!changedKeys.isEmpty()) {
            broadcast(changedGroups, changedKeys);
        }
    }

    private void broadcast(Set<String> groups, Set<String> keys) {
        LocalBroadcastManager broadcaster = LocalBroadcastManager.getInstance(appContext);

        Intent changed = new Intent(actionChangedKey);
        changed.putExtra(changedExtraKey, new JSONArray(groups).toString());
        broadcaster.sendBroadcast(changed);

        Intent items;
        if (keys.size() == 1) {
            items = new Intent(actionItemStateChangedKey);
            items.putExtra(itemExtraKey, keys.iterator().next());
        } else {
            items = new Intent(actionMultipleItemsStateChangedKey);
            items.putExtra(multipleItemsExtraKey, keys.toArray(new String[0]));
        }
        broadcaster.sendBroadcast(items);
    }
}
