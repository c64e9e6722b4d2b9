/*
 * Receives change broadcasts for one resource group and notifies a MessagesListener when an
 * affected resource belongs to that group. On each broadcast it reads the group's stored JSON list
 * of resources from the registry preferences. It checks the "changed" names first and the
 * "removed" names after them. The first match calls the listener once with the group name and
 * stops.
 */
package app.sync;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.Set;

import app.core.MessagesListener;

/**
 * A receiver that forwards changes to specified resources as a group.
 */
public final class GroupChangeReceiver extends BroadcastReceiver {

    private final MessagesListener listener;

    private final String groupName;

    private static final String TAG = GroupChangeReceiver.class.getName();

    public GroupChangeReceiver(MessagesListener listener, String group) {
        this.listener = listener;
        this.groupName = group;
    }

    /**
     * Exceptions from the listener are logged and swallowed, so they do not propagate out of
     * onReceive.
     */
    private void notifyChanged() {
        try {
            listener.onMessagesChanged(groupName);
        } catch (Exception e) {
            Log.w(TAG, "Failure occurred when onGroupChanged was called.", e);
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A group with no stored list parses to an empty set, so no broadcast matches it.
        String groupResources = GroupRegistry.getPrefs(context).getString(groupName, null);
        Set<String> resources = GroupRegistry.parseGroupResources(groupResources);

        // check if any changed resource matches this one
        String[] changedArr = intent.getStringArrayExtra("changed");

        // Either array may be absent. A match in changed returns before removed is checked, so the
        // listener fires at most once per broadcast.
        if (changedArr != null) {
            for (int i1 = 0; i1 < changedArr.length; i1++) {

                // when the changes matches the resources
                if (resources.contains(changedArr[i1])) {
                    notifyChanged();
                    return;
                }
            }
        }

        // when the removals matches the resources
        String[] removedArr = intent.getStringArrayExtra("removed");
        if (removedArr != null) {
            for (int i1 = 0; i1 < removedArr.length; i1++) {
                if (resources.contains(removedArr[i1])) {
                    notifyChanged();
                    return;
                }
            }
        }
    }
}
