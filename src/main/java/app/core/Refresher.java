package app.core;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import java.util.HashSet;
import java.util.Set;

import app.sync.SyncResultReceiver;

/**
 * Fetches data items again: the comma-separated items named by the parameter, or every item
 * through a full sync when the parameter is empty.
 */
public class Refresher {

    private final FragmentActivity activity;
    private final String items;

    public Refresher(FragmentActivity activity, String items) {
        this.activity = activity;
        this.items = items;
    }

    public void refresh() {
        if (TextUtils.isEmpty(items)) {
            SyncScheduler.startSync(activity);
            return;
        }
        Set<String> names = new HashSet<>();
        for (String item : items.split(",")) {
            if (!TextUtils.isEmpty(item.trim())) {
                names.add(item.trim());
            }
        }
        activity.startService(SyncResultReceiver.createItemsIntent(activity, names, null));
    }
}
