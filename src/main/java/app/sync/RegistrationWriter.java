/*
 * Persists group-to-resource registrations off the calling thread. enqueue adds a pending item
 * and, unless a worker is already marked running, starts one background thread to drain the queue.
 * For each item, the worker merges the resource into the group's JSON list in the registry
 * preferences and commits it. The running flag is set and cleared only inside synchronized
 * methods. An enqueue that races the worker's exit is therefore either seen by stopIfIdle or
 * starts a fresh worker.
 */
package app.sync;

import android.content.Context;
import android.util.Log;

import java.util.NoSuchElementException;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.ConcurrentLinkedQueue;

import org.json.JSONArray;

abstract class RegistrationWriter {

    private static class PendingRegistration {
        protected Context context;
        protected String group;
        protected String resource;

        private PendingRegistration(Context context, String group, String resource) {
            this.context = context;
            this.group = group;
            this.resource = resource;
        }
    }

    /**
     * True while a worker thread is draining; it is guarded by the class lock through enqueue and
     * stopIfIdle.
     */
    private static boolean running = false;

    private static Queue<PendingRegistration> pending = new ConcurrentLinkedQueue<>();

    private static final String TAG = RegistrationWriter.class.getSimpleName();

    static void runWorker() {
        writePending();
    }

    public static synchronized void enqueue(Context context, String group, String resource) {
        pending.offer(new PendingRegistration(context, group, resource));

        if (running) {
            return;
        }
        running = true;
        new Thread(new Runnable() {
            public void run() {
                runWorker();
            }
        }).start();
    }

    private static String marshalGroups(Set<String> groups) {
        try {
            JSONArray groupResources = new JSONArray();
            for (String s : groups) {
                groupResources.put(s);
            }
            return groupResources.toString();
        } catch (Exception e) {
            Log.w(TAG, "Failed to marshal group resources: " + groups, e);
        }
        // Reached only when marshalling throws, in which case the group is stored as an empty
        // list.
        return "[]";
    }

    /**
     * Merges unique names into storage.
     */
    private static void writePending() {

        PendingRegistration item = null;
        do {
            try {
                item = pending.poll();
            } catch (NoSuchElementException e) {
                Log.e(TAG, "Concurrency issue.", e);
                item = null;
            }

            if (item != null) {
                Context context = item.context;
                if (context == null) {
                    Log.w(TAG, "Can not register with null context!");
                    // In a do-while loop, continue jumps to the loop condition with item still
                    // non-null, so draining goes on with the next item.
                    continue;
                }

                String group = item.group;
                String resource = item.resource;
                // Read-modify-write: the stored names are parsed into a set, so adding a resource
                // already present leaves the list unchanged. For example, stored ["a"] plus "a"
                // stays ["a"], while plus "b" becomes both names in set order.
                String groupResources = GroupRegistry.getPrefs(context).getString(group, null);
                Set<String> resources = GroupRegistry.parseGroupResources(groupResources);
                resources.add(resource);

                // edit the collection and save it
                GroupRegistry.getPrefs(item.context).edit().putString(group, marshalGroups(resources)).commit();
            }
        } while (item != null || !stopIfIdle());
    }

    /**
     * Lets the next enqueue start a new worker when nothing is pending; otherwise keeps draining.
     */
    private static synchronized boolean stopIfIdle() {
        // Returning false sends the worker back to poll an item that was queued after its last
        // poll.
        if (!pending.isEmpty()) {
            return false;
        }
        running = false;
        return true;
    }
}
