/*
 * Tests the unread-count badge on a list cell. config-inbox.json sets itembadge to the unread
 * count of each item's group, and two items are marked unread in group crew. The list page's badge
 * then shows 2. After reset-unread-count for crew, the main looper is idled so the update reaches
 * the page, and the badge must be gone.
 */
package jobs.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.ReadTracker;
import jobs.shell.Host;
import se.lanteno.taltetro.R;

/** Unread counts of ReadTracker on list badges, kept current by the list's GroupBadgeReceiver. */
@RunWith(RobolectricTestRunner.class)
public class BadgeTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
    }

    @Test
    public void listBadgeShowsTheUnreadCountUntilTheGroupIsReset() throws Exception {
        Host.item("config-inbox.json", "{\"title\": \"Inbox\", \"layout\": {\"cell\": \"cell-default\"},"
                + " \"itembadge\": {\"type\": \"unread-count\", \"value\": \"$group\"},"
                + " \"itembindings\": [{\"view\": \"title\", \"source\": \"$title\"}]}");
        Host.item("inbox.json", "{\"items\": [{\"title\": \"Crew news\", \"group\": \"crew\"}]}");
        Activity home = Host.start(null);
        // "n1,n2" is split on the "," separator into two unread items in group crew, which is why
        // the badge reads 2.
        ReadTracker.getInstance(app).markItemUnread("crew", "n1,n2", ",", null, null);

        Activity inbox = Host.open(home, "{\"action\": \"view-list\", \"config\": \"config-inbox.json\", \"content\": \"inbox.json\"}");
        assertTrue(Host.shows(inbox, "Crew news"));
        View badge = inbox.findViewById(R.id.badge);
        assertEquals(View.VISIBLE, badge.getVisibility());
        assertEquals("2", ((TextView) badge.findViewById(R.id.badgeText)).getText().toString());

        // The return value is not checked; only the badge's visibility afterwards matters.
        Host.dispatch(inbox, "{\"action\": \"reset-unread-count\", \"parameter\": \"crew\"}");
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(View.GONE, inbox.findViewById(R.id.badge).getVisibility());
    }
}
