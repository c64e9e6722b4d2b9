/*
 * Checks each binding source type that BindingResolver understands by resolving source strings
 * against one JsonContent item, built fresh before every test. A source is either a bare string,
 * taken as a literal or as a $ lookup, or a JSON object. In that object, type picks the resolver
 * and optional keys such as operations, fallback, strict, localizevalue and content adjust the
 * result. resolveTextSource returns text, or null when nothing resolves, while resolveSource can
 * return other objects such as a JSONObject. Some cases rely on shared state outside the item:
 * sticky events, environment variables, local modifications, read tracking and the stored messages
 * file.
 */
package jobs.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;
import android.os.Build;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.content.Content;
import app.content.ContentModificationStore;
import app.content.JsonContent;
import app.core.ReadTracker;
import app.event.bus.Event;
import app.event.bus.EventBusManager;
import app.event.bus.EventScope;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;
import taltetro.binding.BindingResolver;

/** Each binding source type, resolved through BindingResolver as the views call it, against one item. */
@RunWith(RobolectricTestRunner.class)
public class BindingSourcesTest {

    /**
     * One hour in milliseconds, held as a long so that sums such as 3 * HOUR + 60000 are computed
     * in long arithmetic.
     */
    private static final long HOUR = 3600 * 1000L;

    private Application app;
    private Content item;

    @Before
    public void process() throws Exception {
        // Screens.initialized supplies the Application that every resolution runs with.
        app = Screens.initialized();
        // Keys used across the tests: key holds the name of another key, label holds an unresolved
        // %{home_title} message reference, later is a timestamp three hours and one minute ahead,
        // and ts is in epoch milliseconds.
        item = new JsonContent("{\"name\": \"Ann\", \"n\": 3, \"key\": \"name\", \"address\": {\"city\": \"Lund\"}, \"list\": [1, 2], "
                + "\"when\": \"2024-05-01\", \"bytes\": 1536, \"label\": \"%{home_title}\", \"later\": \"" + stamp(3 * HOUR + 60000) + "\", \"ts\": 1714564800000}");
    }

    /**
     * Formats now plus the offset in the default time zone, using the same pattern the timesince
     * and timeuntil sources are given as dateformat.
     */
    private static String stamp(long fromNow) {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(System.currentTimeMillis() + fromNow));
    }

    /**
     * Resolves a source to text against the shared item, the way views ask for their values.
     */
    private String text(String source) {
        return BindingResolver.resolveTextSource(app, source, item);
    }

    @Test
    public void literalIsTheValueItself() {
        assertEquals("Hello", text("Hello"));
        // A bare string without $ is a literal, the same as an explicit literal object.
        assertEquals("Hello", text("{\"type\": \"literal\", \"value\": \"Hello\"}"));
    }

    @Test
    public void lookupReadsKeysPathsAndNamedKeys() {
        assertEquals("Ann", text("$name"));
        assertEquals("Lund", text("$address.city"));
        // The value $key resolves to name, and that key is then read, giving Ann.
        assertEquals("Ann", text("{\"type\": \"lookup\", \"value\": \"$key\"}"));
        // A missing key resolves to null, not to an empty string.
        assertNull(text("$missing"));
    }

    @Test
    public void lookupFallsBackToEventsAndThenToEnvironmentVariables() throws Exception {
        EventBusManager.Companion.postEvent(app, new Event(EventScope.APPLICATION, "event:cart", "{\"total\": 12}", true));
        // With no item key of that name, $event:cart:total reads the total field from the sticky
        // event's JSON value, giving 12.
        assertEquals("12", text("$event:cart:total"));
        assertEquals(app.getPackageName(), text("$env_app_id"));
        assertEquals("4.29.14", text("$env_app_version"));
        assertEquals(Build.MODEL, text("$env_device_model"));
        assertEquals(Locale.getDefault().getLanguage(), text("$env_locale_language"));
        // The set-environment-variable action stores color, which then reads back under the
        // env_usr_ prefix.
        ActionRegistry.getInstance().handleRequest(app, new Action.ActionBuilder().setAction("set-environment-variable")
                .setParameter("{\"key\": \"color\", \"value\": \"red\"}").build(app));
        assertEquals("red", text("$env_usr_color"));
    }

    @Test
    public void formatFillsPlaceholdersAndInjections() {
        assertEquals("Ann lives in Lund", text("{\"type\": \"format\", \"value\": \"#{name} lives in #{address.city}\"}"));
        // The injection supplies who in place of an item key, and url encoding turns the space
        // into a plus, so Ann B becomes Ann+B.
        assertEquals("q=Ann+B", text("{\"type\": \"format\", \"value\": \"q=#{who}\", \"encoding\": \"url\", \"injections\": {\"who\": \"Ann B\"}}"));
        // A missing placeholder becomes empty text and leaves the trailing space; with strict set,
        // the whole result is null.
        assertEquals("Ann ", text("{\"type\": \"format\", \"value\": \"#{name} #{missing}\"}"));
        assertNull(text("{\"type\": \"format\", \"value\": \"#{name} #{missing}\", \"strict\": true}"));
    }

    @Test
    public void concatJoinsItsParts() {
        // Each part is resolved on its own and the results are joined with no separator, so the
        // comma and space come from the literal middle part.
        assertEquals("Ann, Lund", text("{\"type\": \"concat\", \"value\": [\"$name\", \", \", \"$address.city\"]}"));
    }

    @Test
    public void unixtimeFormatsMilliseconds() {
        assertEquals("2024-05-01", text("{\"type\": \"unixtime\", \"value\": \"$ts\", \"dateformat\": \"yyyy-MM-dd\"}"));
    }

    @Test
    public void countCountsAList() {
        // list holds two elements, so the count is 2.
        assertEquals("2", text("{\"type\": \"count\", \"value\": \"$list\"}"));
    }

    @Test
    public void dateformatRewritesADate() {
        // when is parsed with the in pattern and rewritten with the out pattern. name does not
        // parse as a date, so its value passes through unchanged unless strict is set, which gives
        // null.
        assertEquals("01/05/2024", text("{\"type\": \"dateformat\", \"value\": \"when\", \"in\": \"yyyy-MM-dd\", \"out\": \"dd/MM/yyyy\"}"));
        assertEquals("Ann", text("{\"type\": \"dateformat\", \"value\": \"name\", \"in\": \"yyyy-MM-dd\", \"out\": \"dd/MM/yyyy\"}"));
        assertNull(text("{\"type\": \"dateformat\", \"value\": \"name\", \"in\": \"yyyy-MM-dd\", \"out\": \"dd/MM/yyyy\", \"strict\": true}"));
    }

    @Test
    public void arithmeticComputesLeftToRight() {
        // n is 3, so 3 + 4 gives 7 and 3 / 2 gives 1.5. Division is not integer division, and a
        // whole result prints with no decimal part.
        assertEquals("7", text("{\"type\": \"arithmetic\", \"operator\": \"+\", \"value\": [\"$n\", \"4\"]}"));
        assertEquals("1.5", text("{\"type\": \"arithmetic\", \"operator\": \"/\", \"value\": [\"$n\", \"2\"]}"));
    }

    @Test
    public void sizeFormatsBytes() {
        // 1536 bytes divided by 1024 is 1.5 kB; the expectation is built with String.format so its
        // decimal separator follows the default locale.
        assertEquals(String.format("%.1f kB", 1.5), text("{\"type\": \"size\", \"value\": \"$bytes\"}"));
    }

    @Test
    public void dictionaryBuildsAnObject() throws Exception {
        // resolveSource returns the built object itself, and each value in the dictionary is
        // resolved as a source of its own.
        JSONObject made = (JSONObject) BindingResolver.resolveSource(app, "{\"type\": \"dictionary\", \"value\": {\"who\": \"$name\", \"kind\": \"person\"}}", item);
        assertEquals("Ann", made.getString("who"));
        assertEquals("person", made.getString("kind"));
    }

    @Test
    public void localmodificationsListsTheChangesOfAnItem() throws Exception {
        // The modification is recorded for file home.json, row row1, key done, and the source
        // lists it in an items array of changed rows.
        ContentModificationStore.getInstance().setModification("home.json", "row1", "done", "true");
        JSONObject changes = new JSONObject(text("{\"type\": \"localmodifications\", \"value\": \"home.json\"}"));
        assertEquals("true", changes.getJSONArray("items").getJSONObject(0).getString("done"));
    }

    @Test
    public void deviceChoosesThePhoneOrTabletSource() {
        // The phone source is chosen under Robolectric's default screen configuration.
        assertEquals("Ann", text("{\"type\": \"device\", \"phone\": \"$name\", \"tablet\": \"$address.city\"}"));
    }

    @Test
    public void unreadcountSumsTheUnreadItemsOfItsGroups() {
        // a,b split on the comma gives two unread items in news, and mail adds one, so the list of
        // both groups sums to 3.
        ReadTracker.getInstance(app).markItemUnread("news", "a,b", ",", null, null);
        ReadTracker.getInstance(app).markItemUnread("mail", "c", null, null, null);
        assertEquals("2", text("{\"type\": \"unreadcount\", \"value\": \"news\"}"));
        assertEquals("3", text("{\"type\": \"unreadcount\", \"value\": [\"news\", \"mail\"]}"));
    }

    @Test
    public void timesinceTellsHowLongAgo() {
        // A timestamp two hours in the past reads as 2 hours ago.
        assertEquals("2 hours ago", text("{\"type\": \"timesince\", \"value\": \"" + stamp(-2 * HOUR) + "\", \"dateformat\": \"yyyy-MM-dd HH:mm:ss\"}"));
    }

    @Test
    public void timeuntilTellsHowLongUntil() {
        // The extra minute in later keeps the distance above three hours by the time it is
        // resolved.
        assertEquals("In 3 hours", text("{\"type\": \"timeuntil\", \"value\": \"$later\", \"dateformat\": \"yyyy-MM-dd HH:mm:ss\"}"));
    }

    @Test
    public void operationsChangeTheResolvedText() {
        assertEquals("ANN", text("{\"type\": \"literal\", \"value\": \"ann\", \"operations\": [{\"operation\": \"uppercase\"}]}"));
        assertEquals("ann", text("{\"type\": \"literal\", \"value\": \"ANN\", \"operations\": [{\"operation\": \"lowercase\"}]}"));
        assertEquals("a b", text("{\"type\": \"literal\", \"value\": \"  a b \", \"operations\": [{\"operation\": \"trim\"}]}"));
        assertEquals("QW5u", text("{\"type\": \"literal\", \"value\": \"Ann\", \"operations\": [{\"operation\": \"base64encode\"}]}"));
        assertEquals("Ann", text("{\"type\": \"literal\", \"value\": \"QW5u\", \"operations\": [{\"operation\": \"base64decode\"}]}"));
        // Hello does not decode and comes back unchanged.
        assertEquals("Hello", text("{\"type\": \"literal\", \"value\": \"Hello\", \"operations\": [{\"operation\": \"base64decode\"}]}"));
        assertEquals("a+b%26c", text("{\"type\": \"literal\", \"value\": \"a b&c\", \"operations\": [{\"operation\": \"urlencode\"}]}"));
        assertEquals("a b&c", text("{\"type\": \"literal\", \"value\": \"a+b%26c\", \"operations\": [{\"operation\": \"urldecode\"}]}"));
        // Operations run in list order on the resolved text; this lookup names its key without a
        // $.
        assertEquals("ANN", text("{\"type\": \"lookup\", \"value\": \"name\", \"operations\": [{\"operation\": \"trim\"}, {\"operation\": \"uppercase\"}]}"));
    }

    @Test
    public void fallbackServesWhenNothingResolves() {
        // The fallback is resolved as a source itself, so $address.city gives Lund while a plain
        // string is taken as it is; a source with no type falls back the same way.
        assertEquals("Lund", text("{\"type\": \"lookup\", \"value\": \"missing\", \"fallback\": \"$address.city\"}"));
        assertEquals("nobody", text("{\"type\": \"lookup\", \"value\": \"missing\", \"fallback\": \"nobody\"}"));
        assertEquals("nobody", text("{\"value\": \"missing\", \"fallback\": \"nobody\"}"));
    }

    @Test
    public void messagesAreLocalized() throws Exception {
        Screens.store("messages.properties", "greeting=Hej\nhome_title=Hem\n");
        // The locale-changed broadcast makes the newly stored messages file take effect before
        // anything is resolved.
        app.sendBroadcast(new android.content.Intent(android.content.Intent.ACTION_LOCALE_CHANGED));
        Screens.idle();
        assertEquals("Hej Ann", text("{\"type\": \"format\", \"value\": \"%{greeting} #{name}\"}"));
        assertEquals("Hem", text("{\"type\": \"lookup\", \"value\": \"label\", \"localizevalue\": true}"));
        // A plain lookup returns the raw %{home_title} text; only localizevalue or a format string
        // replaces message references.
        assertEquals("%{home_title}", text("$label"));
    }

    @Test
    public void contentReplacesTheItemResolvedAgainst() throws Exception {
        Screens.store("b3-other.json", "{\"name\": \"Bo\"}");
        // content swaps the item that is resolved against, either for a stored file or for a
        // nested object reached through a lookup.
        assertEquals("Bo", text("{\"type\": \"lookup\", \"value\": \"name\", \"content\": \"b3-other.json\"}"));
        assertEquals("Lund", text("{\"type\": \"lookup\", \"value\": \"city\", \"content\": \"$address\"}"));
    }
}
