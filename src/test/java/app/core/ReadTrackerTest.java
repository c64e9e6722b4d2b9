/*
 * Marks items unread and read across two groups and checks the counts, then the broadcasts
 * LocalBroadcastManager delivered, one per call that changed a group, each naming the changed
 * groups as a JSON array.
 */
package app.core;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Unread counts per group as the mark-read/unread actions change them and badges read them.
 */
@RunWith(RobolectricTestRunner.class)
public class ReadTrackerTest {

    @Test
    public void unreadCountsFollowTheMarks() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> changedGroups = new ArrayList<>();
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                changedGroups.add(intent.getStringExtra(ReadTracker.changedExtraKey));
            }
        }, new IntentFilter(ReadTracker.actionChangedKey));
        ReadTracker tracker = ReadTracker.getInstance(app);

        // With "," as separator, "a,b" is split into two ids, each wrapped as "item-" + id +
        // ".json".
        tracker.markItemUnread("rt-news", "a,b", ",", "item-", ".json");
        // item-a.json is already unread in rt-news, so the count stays 2 and no broadcast is sent
        // for this call.
        tracker.markItemUnread("rt-news", "a", null, "item-", ".json");
        // The same item counts again in another group.
        tracker.markItemUnread("rt-inbox", "a", null, "item-", ".json");
        assertEquals(2, tracker.getUnreadCount("rt-news"));
        assertEquals(1, tracker.getUnreadCount("rt-inbox"));
        assertFalse(tracker.isRead("item-a.json"));

        // read in one group, or in every group when no group is named
        tracker.markItemRead("rt-news", "a", null, "item-", ".json");
        assertEquals(1, tracker.getUnreadCount("rt-news"));
        assertEquals(1, tracker.getUnreadCount("rt-inbox"));
        // With no group named, item-a.json is read in every group; only rt-inbox still had it
        // unread, so only rt-inbox is reported.
        tracker.markRead("item-a.json");
        assertEquals(0, tracker.getUnreadCount("rt-inbox"));
        assertTrue(tracker.isRead("item-a.json"));
        tracker.markItemsRead(new HashSet<>(Arrays.asList("item-b.json")));
        assertEquals(0, tracker.getUnreadCount("rt-news"));
        // A null group gives 0 once nothing is left unread.
        assertEquals(0, tracker.getUnreadCount(null));

        // LocalBroadcastManager delivers on the main looper, so the receiver sees nothing until
        // the looper is run.
        shadowOf(Looper.getMainLooper()).idle();
        // Five broadcasts, not six: the repeated unread mark of item-a.json in rt-news changed
        // nothing and sent none.
        assertEquals(Arrays.asList("[\"rt-news\"]", "[\"rt-inbox\"]", "[\"rt-news\"]", "[\"rt-inbox\"]", "[\"rt-news\"]"), changedGroups);
    }
}
