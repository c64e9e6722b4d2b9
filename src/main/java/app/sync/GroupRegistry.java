package app.sync;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import app.core.MessagesListener;

import org.json.JSONArray;
import org.json.JSONException;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

/**
 * Used by views to register interest in changes to different groups of App Resources.
 */
public abstract class GroupRegistry {
    /* Broadcast intent name used internally for tracking changes. */
    private static final IntentFilter changeFilter = new IntentFilter(GroupRegistry.class.getName());

    /* Maps all registered receivers to keep track of which receivers to remove. */
    private static final Map<String, GroupChangeReceiver> registrations = new HashMap<>();
    /**
     * Groups whose stored resources still need deleting. Filled by unregister and drained on a
     * worker thread.
     */
    private static final Queue<String> pendingRemovals = new ConcurrentLinkedQueue<>();
    /**
     * unregister starts a new worker thread only while this is false.
     */
    private static boolean cleanupScheduled = false;

    /**
     * Also the broadcast action, which matches changeFilter because both use the class name.
     */
    private static final String TAG = GroupRegistry.class.getName();

    /**
     * changed and removed hold resource names, and either may be null. Each receiver checks them
     * against its own group's stored list.
     */
    public static synchronized void broadcastChanges(Context context, String[] changed, String[] removed) {
        Intent i = new Intent(TAG);
        i.putExtra("changed", changed);
        i.putExtra("removed", removed);
        LocalBroadcastManager.getInstance(context).sendBroadcast(i);
    }

    /**
     * Removes stored groups that have no active registration.
     *
     * @param context The context
     */
    public static void removeStaleGroups(Context context) {
        // Every key in this prefs file is a group name. Groups with no registration in this
        // process are deleted.
        Set<? extends Map.Entry<String, ?>> entries = getPrefs(context).getAll().entrySet();
        Iterator<? extends Map.Entry<String, ?>> it = entries.iterator();

        ArrayList<String> toRemove = new ArrayList<>();

        while (it.hasNext()) {
            Map.Entry<String, ?> entry = it.next();
            String group = entry.getKey();
            if (!registrations.containsKey(group)) {
                toRemove.add(group);
            }
        }

        SharedPreferences.Editor edit = getPrefs(context).edit();
        for (String group : toRemove) {
            edit.remove(group);
        }
        // commit writes synchronously before returning.
        edit.commit();
    }

    protected static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences("group-change-registry", Context.MODE_PRIVATE);
    }

    /**
     * The write happens later on RegistrationWriter's thread, so the resource may not be stored
     * yet when this returns.
     */
    public static void queueRegistration(Context context, String group, String resource) {
        RegistrationWriter.enqueue(context, group, resource);
    }

    /**
     * Adds a (group) (asynchronous) listener watching for changes to resource.
     * Unregistered previous registrations done with the same tag.
     * Instantiates and registers the receiver
     *
     * @param context  the context
     * @param listener handler that should be notified when changes occur
     * @param group    the resource group to watch
     */
    public static synchronized void register(Context context, MessagesListener listener, String group) {
        // A new receiver is made on every call. The one it replaces for the same group is passed
        // to e, so registrations holds one receiver per group.
        GroupChangeReceiver receiver = new GroupChangeReceiver(listener, group);
        LocalBroadcastManager.getInstance(context).registerReceiver(receiver, changeFilter);

        GroupChangeReceiver existing = registrations.put(group, receiver);
        if (existing != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(existing);
        }
    }

    /**
     * Removes the resource group from storage.
     */
    public static synchronized void unregister(final Context context, String group) {
        GroupChangeReceiver receiver = registrations.remove(group);
        if (receiver != null) {
            LocalBroadcastManager.getInstance(context).unregisterReceiver(receiver);
            // Only groups that had a registration are queued. Deleting from storage happens off
            // the calling thread.
            pendingRemovals.offer(group);
            // A worker that is already running will also pick up this group, so no second thread
            // is started.
            if (cleanupScheduled) {
                return;
            }

            cleanupScheduled = true;
            new Thread(new Runnable() {
                public void run() {
                    runPendingRemovals(context);
                }
            }).start();
        }
    }

    /**
     * Worker-thread entry point that removes every queued group from storage.
     */
    static void runPendingRemovals(Context context) {
        removePendingGroups(context);
    }

    /**
     * Should only be called from the worker thread
     */
    private static void removePendingGroups(Context context) {
        // With a null context nothing is removed and the queued groups stay in place.
        if (context == null) {
            Log.w(TAG, "Can not remove with null context!");
            return;
        }

        String group = null;
        // Polls until the queue is empty, so groups queued while the loop runs are removed too.
        do {
            try {
                group = pendingRemovals.poll();
            } catch (NoSuchElementException e) {
                Log.e(TAG, "Concurrency issue.", e);
                group = null;
            }

            if (group != null) {
                getPrefs(context).edit().remove(group).commit();
            }
        } while (group != null || !releaseCleanup());
    }

    /**
     * Lets the next unregister start a new worker once the queue is empty. Returns false if
     * groups were queued meanwhile, so the worker keeps polling.
     */
    private static synchronized boolean releaseCleanup() {
        if (!pendingRemovals.isEmpty()) {
            return false;
        }
        cleanupScheduled = false;
        return true;
    }

    /**
     * Extracts a set of resource names that are part of a group.
     *
     * @param groupResources the value extracted from the group registry
     * @return the resource names
     */
    protected static Set<String> parseGroupResources(String groupResources) {
        // Always returns a mutable set, which is empty for null input. Callers add to it.
        Set<String> result = new HashSet<>();

        if (groupResources != null) {
            try {
                JSONArray arr = new JSONArray(groupResources);
                for (int i = 0; i < arr.length(); i++) {
                    result.add(arr.getString(i));
                }
            } catch (JSONException e) {
                // Names read before a parsing failure stay in the result.
                Log.w(TAG, "Failed to unmarshal group resources: " + groupResources, e);
            }
        }

        return result;
    }

}
