/*
 * Exercises the backend-request action end to end against the loopback server from Backend. Each
 * test starts the app with a backends section pointing at paths on that server, writes config
 * items with StartApp.item, dispatches actions, and then polls the main looper until a message
 * dialog or an event appears. The tests cover choosing the response action by status code, caching
 * under max-age, stale-while-revalidate and stale-if-error, preloading the cache at start, asking
 * for a login, events for requests with no response action, and the offline case. The message and
 * dismiss helpers read and clear the dialog tagged messageDialog between steps.
 */
package jobs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.text.InputType;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import app.core.LocalizationManager;
import app.core.StringIds;
import app.event.bus.EventBusManager;
import backend.BackendServer;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.StartApp;

/**
 * backend-request: the request goes to the backend the `backends` section names and the response
 * action for its status code runs with the response as content.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendRequestTest {

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void requestRunsTheResponseActionOfItsStatus() throws Exception {
        BackendServer server = Backend.server();
        // The third argument sets how the server answers: 201 for orders and 503 for broken, which
        // decides the dialogs checked later.
        server.put("/shop/orders", "{\"message\":\"Order placed\"}", "Status: 201");
        server.put("/shop/broken", "down", "Status: 503");
        // The backend's own responseaction covers 500 to 599, so a request to shop whose own
        // actions miss such a status still ends in a dialog.
        TaltetroActivity activity = Backend.start("{\"backends\":{\"shop\":{\"url\":\"" + Backend.url + "/shop\","
                + "\"responseaction\":[{\"minstatuscode\":500,\"maxstatuscode\":599,\"action\":\"show-dialog\",\"parameter\":\"Try later\"}]}}}");
        // The %s takes the path. sendall sends the content item as the request body. The 200 to
        // 299 action shows the response's message field through $message, so the 201 answer lands
        // in it.
        String request = "{\"backend\":\"shop\",\"path\":\"%s\",\"sendall\":true,\"waitmessage\":\"Sending\","
                + "\"responseaction\":[{\"minstatuscode\":200,\"maxstatuscode\":299,\"action\":\"show-dialog\",\"parameter\":\"$message\"}]}";

        StartApp.item(activity, "book.json", "{\"item\":\"book\"}");
        StartApp.item(activity, "config-order.json", String.format(request, "/orders"));
        StartApp.item(activity, "config-broken.json", String.format(request, "/broken"));

        // The wait dialog shows until the answer comes (the stand-in holds requests while the test holds it).
        synchronized (server) {
            StartApp.dispatch(activity, Backend.action("backend-request", "config-order.json", "book.json"));
            Dialog wait = ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_tag")).getDialog();
            assertEquals("Sending", shadowOf((ProgressDialog) wait).getMessage());
        }
        Backend.await(() -> message(activity) != null);
        assertEquals("Order placed", message(activity));
        assertNull(activity.getSupportFragmentManager().findFragmentByTag("progress_dialog_tag"));
        // The last request the server received carries book.json's text as its body, which is what
        // sendall sends.
        assertEquals("{\"item\":\"book\"}", server.requests().get(server.requests().size() - 1).body);
        // The dialog must be dismissed so that the next await starts from null and sees the new
        // dialog, not this one.
        dismiss(activity);

        // No action of the request takes 503; the backend's own does.
        StartApp.dispatch(activity, Backend.action("backend-request", "config-broken.json", "book.json"));
        Backend.await(() -> message(activity) != null);
        // 503 falls outside the request's 200 to 299 range, so the backend's 500 to 599 action
        // runs and shows its fixed text.
        assertEquals("Try later", message(activity));
    }

    @Test
    public void cachedResponseIsServedAgainAndRevalidated() throws Exception {
        BackendServer server = Backend.server();
        // max-age=0 makes the copy stale at once, while stale-while-revalidate=60 still lets it be
        // shown for a minute as the backend is asked again.
        String stale = "Cache-Control: max-age=0, stale-while-revalidate=60";
        server.put("/shop/news", "{\"message\":\"Monday\"}", stale);
        server.put("/shop/today", "{\"message\":\"Sunny\"}", "Cache-Control: max-age=60");
        TaltetroActivity activity = Backend.start("{\"backends\":{\"shop\":{\"url\":\"" + Backend.url + "/shop\"}}}");
        String request = "{\"backend\":\"shop\",\"path\":\"%s\",\"responseaction\":[{\"minstatuscode\":200,\"action\":\"show-dialog\",\"parameter\":\"$message\"}]}";
        StartApp.item(activity, "config-news.json", String.format(request, "/news"));
        StartApp.item(activity, "config-today.json", String.format(request, "/today"));
        String news = Backend.action("backend-request", "config-news.json", null);
        String today = Backend.action("backend-request", "config-today.json", null);

        // Fresh (max-age): served from the cache without asking the backend, until removed.
        StartApp.dispatch(activity, today);
        Backend.await(() -> message(activity) != null);
        dismiss(activity);
        StartApp.dispatch(activity, today);
        // There is no await here, because a fresh copy is shown during the dispatch itself. The
        // count of one GET shows the backend was not asked a second time.
        assertEquals("Sunny", message(activity));
        assertEquals(1, Backend.count("GET", "/shop/today"));
        dismiss(activity);
        // remove-backend-cache drops the cached answer for this config's request, so the next
        // dispatch goes to the backend again and the count becomes 2.
        StartApp.dispatch(activity, Backend.action("remove-backend-cache", "config-today.json", null));
        StartApp.dispatch(activity, today);
        Backend.await(() -> message(activity) != null);
        assertEquals(2, Backend.count("GET", "/shop/today"));
        dismiss(activity);

        // Stale (stale-while-revalidate): the cached copy shows at once and the backend is asked again.
        StartApp.dispatch(activity, news);
        Backend.await(() -> message(activity) != null);
        dismiss(activity);
        // The backend's answer changes, but the cached Monday is still the one shown first.
        server.put("/shop/news", "{\"message\":\"Tuesday\"}", stale);
        StartApp.dispatch(activity, news);
        assertEquals("Monday", message(activity));
        Backend.await(() -> Backend.count("GET", "/shop/news") == 2);
        dismiss(activity);
        // The revalidated answer may be stored after the count reaches 2. The request is therefore
        // dispatched and dismissed again on each poll until Tuesday comes out of the cache.
        Backend.await(() -> {
            StartApp.dispatch(activity, news);
            boolean revalidated = "Tuesday".contentEquals(message(activity));
            dismiss(activity);
            return revalidated;
        });

        // stale-if-error: the backend fails, and the cached copy shows instead of no answer.
        server.put("/shop/weather", "{\"message\":\"Dry\"}", "Cache-Control: max-age=0, stale-if-error=60");
        StartApp.item(activity, "config-weather.json", String.format(request, "/weather"));
        String weather = Backend.action("backend-request", "config-weather.json", null);
        StartApp.dispatch(activity, weather);
        Backend.await(() -> message(activity) != null);
        dismiss(activity);
        // With max-age=0 the copy is stale, so the backend is asked and answers 503.
        // stale-if-error=60 lets the cached Dry stand in, and the count of 2 shows the request did
        // go out.
        server.put("/shop/weather", "down", "Status: 503");
        StartApp.dispatch(activity, weather);
        Backend.await(() -> message(activity) != null);
        assertEquals("Dry", message(activity));
        assertEquals(2, Backend.count("GET", "/shop/weather"));
    }

    @Test
    public void preloadAfterTheStartFillsTheCacheOfTheListAndItsItemsFromTheirBackends() throws Exception {
        BackendServer server = Backend.server();
        server.put("/shop/news", "{\"items\":[{\"id\":\"a1\"}]}", "Cache-Control: max-age=60");
        server.put("/depot/articles", "{\"message\":\"Rain\"}", "Cache-Control: max-age=60");
        Application app = RuntimeEnvironment.getApplication();
        // The app is bootstrapped rather than started, so the items below are in place before the
        // start that runs the preload.
        Backend.bootstrap(app);
        // There is one preload entry, the news list with depth 1, which the wait below expects to
        // reach the list's item as well as the list.
        StartApp.item(app, "preload.json", "[{\"config\":\"config-news.json\",\"depth\":1}]");
        // config-news names no backend, so the default backend's /shop url applies and the list
        // comes from /shop/news.
        StartApp.item(app, "config-news.json", "{\"path\":\"/news\",\"detailaction\":\"backend-request\",\"detailconfig\":\"config-article.json\"}");
        // The detail request goes to depot, and binding $id to field id fills the request from the
        // item, here a1, both from the list and from article.json.
        StartApp.item(app, "config-article.json", "{\"backend\":\"depot\",\"path\":\"/articles\",\"bindings\":[{\"source\":\"$id\",\"field\":\"id\"}],"
                + "\"responseaction\":[{\"minstatuscode\":200,\"action\":\"show-dialog\",\"parameter\":\"$message\"}]}");
        StartApp.item(app, "article.json", "{\"id\":\"a1\"}");

        TaltetroActivity activity = Backend.start("{\"preloadcache\":\"preload.json\",\"backends\":{\"default\":{\"url\":\"" + Backend.url + "/shop\"},"
                + "\"depot\":{\"url\":\"" + Backend.url + "/depot\"}}}");
        // The responses land in this directory. The wait checks length as well as count, so files
        // not yet filled past twelve bytes do not end it.
        File cache = new File(activity.getCacheDir(), "taltetroCache");
        // the list and its item, written
        Backend.await(() -> cache.list() != null && cache.list().length == 2 && Arrays.stream(cache.listFiles()).allMatch(file -> file.length() > 12));

        StartApp.dispatch(activity, Backend.action("backend-request", "config-article.json", "article.json"));
        // The message shows with no await, and only one POST is counted in all, so this dispatch
        // is answered from what the preload cached.
        assertEquals("Rain", message(activity));
        assertEquals(1, Backend.count("POST", "/depot/articles"));
    }

    @Test
    public void unauthorizedRequestAsksForLoginAndSendsItNextTime() throws Exception {
        BackendServer server = Backend.server();
        // The dialog's fields, as labelled: the domain (unlabelled), the user name and the password.
        String login = "Basic " + android.util.Base64.encodeToString("corp\\alice:secret".getBytes(), android.util.Base64.NO_WRAP);
        server.put("/secure/account", "{\"message\":\"Welcome\"}", "Require-Authorization: " + login);
        // handlesauth and realm make this backend answer an unauthorized request by opening the
        // login dialog tagged authdialog.
        TaltetroActivity activity = Backend.start("{\"backends\":{\"secure\":{\"url\":\"" + Backend.url + "/secure\",\"handlesauth\":true,\"realm\":\"shop\"}}}");
        StartApp.item(activity, "config-account.json", "{\"backend\":\"secure\",\"path\":\"/account\","
                + "\"responseaction\":[{\"minstatuscode\":200,\"action\":\"show-dialog\",\"parameter\":\"$message\"}]}");
        String account = Backend.action("backend-request", "config-account.json", null);

        StartApp.dispatch(activity, account);
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("authdialog") != null);
        AlertDialog dialog = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("authdialog")).getDialog();
        // The fields are fetched by id. The label and input type asserts below fix which one takes
        // the user name and which one takes the masked password.
        EditText user = dialog.findViewById(R.id.loginPasswordInput);
        EditText password = dialog.findViewById(R.id.loginDomainInput);
        assertEquals(LocalizationManager.getInstance().getString(StringIds.loginUsername), label(user));
        assertEquals(LocalizationManager.getInstance().getString(StringIds.loginPassword), label(password));
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, password.getInputType());
        ((EditText) dialog.findViewById(R.id.loginUsernameInput)).setText("corp");
        user.setText("alice");
        password.setText("secret");
        // Pressing the positive button stores the login. The test waits for the dialog's fragment
        // to be removed before dispatching again.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        Backend.await(() -> activity.getSupportFragmentManager().findFragmentByTag("authdialog") == null);

        StartApp.dispatch(activity, account);
        Backend.await(() -> message(activity) != null);
        assertEquals("Welcome", message(activity));
        // The second request carries the stored login in its Authorization header.
        assertEquals(login, server.requests().get(server.requests().size() - 1).headers.getFirst("Authorization"));

        // The login is kept, encrypted, over a new start of the app.
        TaltetroActivity restarted = (TaltetroActivity) Backend.launch(null);
        // A new launch reuses the stored login, so the request gets the same header without the
        // dialog.
        StartApp.dispatch(restarted, account);
        Backend.await(() -> message(restarted) != null);
        assertEquals(login, server.requests().get(server.requests().size() - 1).headers.getFirst("Authorization"));
    }

    @Test
    public void requestWithoutResponseActionPostsItsEvents() throws Exception {
        BackendServer server = Backend.server();
        server.put("/shop/quote", "{\"price\":10}");
        server.put("/shop/broken", "<html>Bad gateway</html>", "Status: 502");
        TaltetroActivity activity = Backend.start("{\"backends\":{\"shop\":{\"url\":\"" + Backend.url + "/shop\"}}}");
        // With no responseaction, requestid quote makes the request post to the topics
        // event:backend/quote/status, /response and /error.
        StartApp.item(activity, "config-quote.json", "{\"backend\":\"shop\",\"path\":\"/quote\",\"requestid\":\"quote\"}");
        StartApp.item(activity, "config-broken.json", "{\"backend\":\"shop\",\"path\":\"/broken\",\"requestid\":\"quote\"}");
        List<String> events = new ArrayList<>();
        for (String topic : new String[] {"status", "response", "error"}) {
            // Each event is recorded as its topic and value, so one list shows the order across
            // the three topics.
            EventBusManager.Companion.subscribe(activity.getApplication(), event -> events.add(topic + " " + event.getValue()), "event:backend/quote/" + topic);
        }

        StartApp.dispatch(activity, Backend.action("backend-request", "config-quote.json", null));
        Backend.await(() -> events.size() == 3);
        // For a 200 answer the order is status active, then the response with statuscode and the
        // parsed JSON body, then status success.
        assertEquals(Arrays.asList("status active", "response {\"statuscode\":200,\"body\":{\"price\":10}}", "status success"), events);

        // A body that is no JSON goes in as text.
        events.clear();
        StartApp.dispatch(activity, Backend.action("backend-request", "config-broken.json", null));
        Backend.await(() -> events.size() == 3);
        // org.json escapes the slash in "</" as "<\/", so the text body reads that way in the
        // event.
        assertEquals(Arrays.asList("status active", "response {\"statuscode\":502,\"body\":\"<html>Bad gateway<\\/html>\"}", "status error"), events);

        // No backend to reach.
        events.clear();
        // With the server stopped the request cannot connect, so an error event takes the
        // response's place between active and error.
        server.stop();
        StartApp.dispatch(activity, Backend.action("backend-request", "config-quote.json", null));
        Backend.await(() -> events.size() == 3);
        assertEquals("status error", events.get(2));
        assertTrue(events.get(1).startsWith("error "));
    }

    @Test
    public void requestWhileOfflineTellsSo() throws Exception {
        Backend.server().stop();
        TaltetroActivity activity = Backend.start("{}");
        // Setting the active network to null makes the device look offline. The server was stopped
        // as well, so no request could be answered.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        // This config names no backend, and its response action is never reached: the offline text
        // shows in the message dialog instead.
        StartApp.item(activity, "config-offline.json", "{\"path\":\"/orders\",\"responseaction\":[{\"minstatuscode\":200,\"action\":\"show-dialog\",\"parameter\":\"Sent\"}]}");

        StartApp.dispatch(activity, Backend.action("backend-request", "config-offline.json", null));
        Backend.await(() -> message(activity) != null);
        assertEquals(LocalizationManager.getInstance().getString(StringIds.OFFLINE_MESSAGE), message(activity));
    }

    /**
     * Returns the message dialog's text, or null while there is no messageDialog fragment or its
     * dialog is not created yet, which makes it usable as an await condition.
     */
    static CharSequence message(FragmentActivity activity) {
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("messageDialog");
        return dialog == null || dialog.getDialog() == null ? null : shadowOf((AlertDialog) dialog.getDialog()).getMessage();
    }

    /**
     * Dismisses the message dialog and runs pending fragment transactions, so message() returns
     * null at once and the next await waits for a new dialog.
     */
    static void dismiss(FragmentActivity activity) {
        ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("messageDialog")).dismiss();
        activity.getSupportFragmentManager().executePendingTransactions();
    }

    /** The text over a field: the view before it in its form. */
    private static String label(View field) {
        ViewGroup form = (ViewGroup) field.getParent();
        // The label is taken as the child just before the field in its parent. A field at index 0
        // would ask for index -1 and find no view.
        return ((TextView) form.getChildAt(form.indexOfChild(field) - 1)).getText().toString();
    }
}
