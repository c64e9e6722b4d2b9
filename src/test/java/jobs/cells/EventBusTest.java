/*
 * Robolectric tests of the event bus: each test starts the app through Screens with a page whose
 * config carries listeners, triggers or commands. The test then fires a topic, either by changing
 * a view or by posting a SCENE event, and checks the toast, a stored sticky value, the list count,
 * or the state of a Lottie or player view. The list helper and some tests store the page in the
 * page field. That field must be set before post or sticky runs, because both reach the event bus
 * through its context.
 */
package jobs.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.media3.common.Player;

import com.airbnb.lottie.LottieAnimationView;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.cell.dynamic.collection.DynamicCollectionView;
import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

/**
 * The event bus: the root "eventlisteners", the page's listeners and triggers, the item listeners
 * of a collection and the topic commands of cells, each joined as the configuration asks.
 */
@RunWith(RobolectricTestRunner.class)
public class EventBusTest {

    /**
     * Three items, two of kind "a" (Ann, Anders) and one of kind "b". There is also a top-level
     * "owner" of "Bo", which page listeners read as $owner.
     */
    private static final String ITEMS = "{\"owner\": \"Bo\", \"items\": [{\"title\": \"Ann\", \"kind\": \"a\"}, {\"title\": \"Bo\", \"kind\": \"b\"}, {\"title\": \"Anders\", \"kind\": \"a\"}]}";

    /**
     * The page shown by the latest list or Screens.show call.
     */
    private View page;

    /**
     * The root text is spliced in before "dynamiccells", so when it is not empty it must end with
     * a comma. The config text is appended after "itembindings", so it must start with one. The
     * "row" cell and config-rows.json are stored for tests that show selected rows. The method
     * returns the first ListView under the page.
     */
    private View list(String root, String cell, String config) throws Exception {
        page = Screens.show("{" + root + "\"dynamiccells\": {\"cells\": {\"c\": " + cell + ", \"row\": {\"type\": \"text\", \"name\": \"label\"}}}}",
                "view-list", "{\"viewid\": \"people\", \"content\": \"b3-items.json\", \"layout\": {\"cell\": \"c\"}, "
                        + "\"itembindings\": [{\"view\": \"label\", \"source\": \"$title\"}]" + config + "}",
                "b3-items.json", ITEMS, "config-rows.json", "{\"layout\": {\"cell\": \"row\"}, \"itembindings\": [{\"view\": \"label\", \"source\": \"$title\"}]}");
        return Screens.find(page, ListView.class);
    }

    private void post(String topic, String value) throws Exception {
        // The last Event argument marks the event sticky, as the non-sticky post in
        // pageEventlisteners shows by passing false. Idling afterwards lets the listeners run
        // before the test asserts.
        EventBusManager.Companion.postEvent(page.getContext(), new Event(EventScope.SCENE, topic, value, true));
        Screens.idle();
    }

    private String sticky(String topic) {
        Event event = EventBusManager.Companion.getStickyEvent(page.getContext(), topic);
        // Null when nothing sticky is stored for the topic.
        return event != null ? event.getValue() : null;
    }

    @Test
    public void rootEventlistenersRunTheirActionWhenTheTopicFires() throws Exception {
        // Cell "c" is a checkbox named "agree", so checking it fires event:view/agree/value, and
        // the root listener answers that with the "Thanks" toast.
        ListView rows = (ListView) list("\"eventlisteners\": [{\"topic\": \"event:view/agree/value\", \"action\": \"toast\", \"parameter\": \"Thanks\"}],",
                "{\"type\": \"checkbox\", \"name\": \"agree\"}", "");
        ShadowToast.reset();
        ((CompoundButton) rows.getChildAt(0)).setChecked(true);
        Screens.idle();
        assertEquals("Thanks", ShadowToast.getTextOfLatestToast());
        // The app also keeps a sticky application state, which reads "foreground" while the page
        // is shown.
        assertEquals("foreground", sticky("event:application/state"));
    }

    @Test
    public void pageEventlistenersRunTheirActionOnThePageContent() throws Exception {
        // $owner is resolved against the page content, so the toast shows "Bo" rather than the
        // event value "x".
        list("", "{\"type\": \"text\", \"name\": \"label\"}", ", \"eventlisteners\": [{\"topic\": \"event:hello\", \"action\": \"toast\", \"parameter\": \"$owner\"}]");
        ShadowToast.reset();
        post("event:hello", "x");
        assertEquals("Bo", ShadowToast.getTextOfLatestToast());
        // a non-sticky event on the topic leaves the sticky one stored
        EventBusManager.Companion.postEvent(page.getContext(), new Event(EventScope.SCENE, "event:hello", "y", false));
        Screens.idle();
        // A non-sticky event does not replace the stored sticky value, so the topic still reads
        // "x" and not "y".
        assertEquals("x", sticky("event:hello"));
    }

    @Test
    public void refreshtriggersReloadThePage() throws Exception {
        page = Screens.show("{\"dynamiccells\": {\"cells\": {\"c\": {\"type\": \"text\", \"name\": \"label\"}}}}", "view-cell-wrapper",
                "{\"content\": \"b3-one.json\", \"layout\": {\"cell\": \"c\"}, \"bindings\": [{\"view\": \"label\", \"source\": \"$title\"}], "
                        + "\"refreshtriggers\": [\"event:reload\"]}", "b3-one.json", "{\"title\": \"Ann\"}");
        assertEquals("Ann", ((TextView) page.findViewWithTag("label")).getText().toString());
        // The item is rewritten under the same name, so only a reload can show "Cecilia".
        Screens.store("b3-one.json", "{\"title\": \"Cecilia\"}");
        post("event:reload", "now");
        // The label is looked up again through the activity's current fragment rather than through
        // the old page view. That way the check sees what is shown after the reload.
        TextView label = (TextView) ((TaltetroActivity) page.getContext()).getFragment().getView().findViewWithTag("label");
        assertEquals("Cecilia", label.getText().toString());
    }

    @Test
    public void searchtriggersFilterTheList() throws Exception {
        ListView rows = (ListView) list("", "{\"type\": \"text\", \"name\": \"label\"}", ", \"searchkeys\": [\"title\"], \"searchtriggers\": [\"event:view/q/value\"]");
        // The search looks at "title" only, and "And" occurs in "Anders" but not in "Ann" or "Bo",
        // so 1 of 3 rows is left.
        post("event:view/q/value", "And");
        assertEquals(1, rows.getCount());
    }

    @Test
    public void selecttriggersToggleTheMatchingRows() throws Exception {
        // The trigger with id "as" selects the items whose "kind" is "a", and selected rows use
        // the "row" cell.
        list("", "{\"type\": \"text\", \"name\": \"label\"}", ", \"layout\": {\"cell\": \"c\", \"cellselected\": \"row\"}, "
                + "\"selecttriggers\": [{\"topic\": \"event:pick\", \"triggerid\": \"as\", \"key\": \"kind\", \"value\": \"a\"}]");
        // Before any trigger fires, the selection topic already holds an empty JSON array.
        assertEquals(0, new JSONArray(sticky("event:view/people/selection")).length());
        post("event:pick", "go");
        // Ann and Anders are of kind "a", giving 2 selected items, and the trigger's own topic,
        // ending in "/as", reads "true".
        assertEquals(2, new JSONArray(sticky("event:view/people/selection")).length());
        assertEquals("true", sticky("event:view/people/selection/as"));
        post("event:pick", "again");
        // A second event on the same topic toggles the selection back off.
        assertEquals(0, new JSONArray(sticky("event:view/people/selection")).length());
    }

    @Test
    public void itemeventlistenersRunWithTheItemAndKeepTheCellValues() throws Exception {
        page = Screens.show("{\"dynamiccells\": {\"cells\": {\"c\": {\"type\": \"collection\", \"name\": \"todo\"}, "
                        + "\"tick\": {\"type\": \"checkbox\", \"name\": \"done\"}}}}", "view-list",
                "{\"content\": \"b3-items.json\", \"layout\": {\"cell\": \"c\"}, \"itembindings\": [{\"view\": \"todo\", "
                        + "\"source\": {\"type\": \"lookup\", \"value\": \"items\", \"config\": \"config-todo.json\"}}]}",
                "b3-items.json", "{\"items\": [{\"items\": [{\"title\": \"a\"}, {\"title\": \"b\"}]}]}",
                "config-todo.json", "{\"layout\": {\"cell\": \"tick\"}, "
                        + "\"itemeventlisteners\": [{\"topic\": \"event:view/done/value\", \"action\": \"toast\", \"parameter\": \"$title\"}]}");
        Screens.idle();
        ViewGroup todo = Screens.find(page, DynamicCollectionView.class);
        ShadowToast.reset();
        ((CompoundButton) todo.getChildAt(1).findViewWithTag("done")).setChecked(true);
        Screens.idle();
        assertEquals("b", ShadowToast.getTextOfLatestToast());
        JSONArray kept = new JSONArray(sticky("event:view/todo/value"));
        assertEquals("true", kept.getJSONObject(1).getString("done"));
        assertEquals("b", kept.getJSONObject(1).getString("title"));
    }

    @Test
    public void topicCommandsDriveALottieCell() throws Exception {
        // A minimal Lottie animation: frames 0 to 600, with no layers.
        Screens.store("b3-anim.json", "{\"v\": \"5.5.7\", \"fr\": 30, \"ip\": 0, \"op\": 600, \"w\": 10, \"h\": 10, \"layers\": []}");
        // The command formats "progress?value=#{v}", with v injected from the value of the
        // event:seek event itself.
        Screens.store("config-commands.json", "{\"commands\": [{\"topic\": \"event:seek\", \"source\": \"{\\\"type\\\": \\\"format\\\", "
                + "\\\"value\\\": \\\"progress?value=#{v}\\\", \\\"injections\\\": {\\\"v\\\": \\\"$event:seek\\\"}}\"}]}");
        page = Screens.show("{\"dynamiccells\": {\"cells\": {\"c\": {\"type\": \"lottie\", \"name\": \"anim\"}}}}", "view-list",
                "{\"content\": \"b3-items.json\", \"layout\": {\"cell\": \"c\"}, \"itembindings\": [{\"view\": \"anim\", "
                        + "\"source\": {\"type\": \"literal\", \"value\": \"b3-anim.json\", \"config\": \"config-commands.json\"}}]}",
                "b3-items.json", ITEMS);
        Screens.idle();
        LottieAnimationView lottie = Screens.find(page, LottieAnimationView.class);
        post("event:seek", "25");
        // Posting "25" leaves the animation at progress 0.25, within 0.01.
        assertEquals(0.25f, lottie.getProgress(), 0.01f);
    }

    @Test
    public void topicCommandsDriveAPlayerCell() throws Exception {
        // Each command source is fixed text: the seek command carries its own value=5000.
        Screens.store("config-player.json", "{\"commands\": [{\"topic\": \"event:pause\", \"source\": \"pause\"}, "
                + "{\"topic\": \"event:play\", \"source\": \"play\"}, {\"topic\": \"event:seek\", \"source\": \"seek?value=5000\"}]}");
        page = Screens.show("{\"dynamiccells\": {\"cells\": {\"c\": {\"type\": \"player\", \"name\": \"video\"}}}}", "view-list",
                "{\"content\": \"b3-items.json\", \"layout\": {\"cell\": \"c\"}, \"itembindings\": [{\"view\": \"video\", "
                        + "\"source\": {\"type\": \"literal\", \"value\": \"http://127.0.0.1/clip.mp4\", \"config\": \"config-player.json\"}}]}",
                "b3-items.json", "{\"items\": [{\"title\": \"clip\"}]}");
        Screens.idle();
        Player player = Screens.find(page, TalteTroPlayerView.class).getPlayer();
        post("event:pause", "1");
        assertFalse(player.getPlayWhenReady());
        post("event:play", "1");
        assertTrue(player.getPlayWhenReady());
        post("event:seek", "1");
        // The posted value "1" plays no part in the seek: the position comes from the command's
        // value=5000.
        assertEquals(5000, player.getCurrentPosition());
    }
}
