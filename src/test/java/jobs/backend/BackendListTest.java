/*
 * Checks the view-backend-list screen against the loopback backend that Backend sets up. The first
 * config fetches the whole /orders list at once. The second asks with limit 2 and paging key id,
 * so the request for the second page carries the id of the last row already shown. The services
 * the screen starts are run by hand, and the main looper is idled until the adapter's count
 * reaches the expected number.
 */
package jobs.backend;

import static org.junit.Assert.assertEquals;

import androidx.paging.PagedList;
import androidx.paging.PagedListAdapter;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.BackendServer;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.StartApp;

/**
 * view-backend-list: the items of the page's backend path are fetched through BackendService
 * (GetRequestTask) and shown; with a limit they come in pages keyed by pagingkey.
 */
@RunWith(RobolectricTestRunner.class)
public class BackendListTest {

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void listShowsTheBackendItemsAndPagesThrough() throws Exception {
        BackendServer server = Backend.server();
        server.put("/shop/orders", "{\"orders\":[{\"id\":\"1\",\"title\":\"Tea\"},{\"id\":\"2\",\"title\":\"Milk\"},{\"id\":\"3\",\"title\":\"Rye\"}]}");
        server.put("/shop/orders?limit=2", "{\"orders\":[{\"id\":\"1\",\"title\":\"Tea\"},{\"id\":\"2\",\"title\":\"Milk\"}]}");
        // The next page is keyed by the last loaded row. Milk has id 2, so the request after the
        // first page is id=2&limit=2, and it answers with the one remaining row, Rye.
        server.put("/shop/orders?id=2&limit=2", "{\"orders\":[{\"id\":\"3\",\"title\":\"Rye\"}]}");
        TaltetroActivity activity = Backend.start("{\"backends\":{\"shop\":{\"url\":\"" + Backend.url + "/shop\"}}}");
        StartApp.item(activity, "config-orders.json", "{\"backend\":\"shop\",\"path\":\"/orders\",\"itemcontentkey\":\"orders\"}");
        StartApp.item(activity, "config-pages.json", "{\"backend\":\"shop\",\"path\":\"/orders\",\"itemcontentkey\":\"orders\",\"limit\":2,\"pagingkey\":\"id\"}");

        RecyclerView list = Backend.open(activity, "{\"action\":\"view-backend-list\",\"config\":\"config-orders.json\"}").getFragment().getView().findViewById(R.id.backendList);
        Backend.runServices();
        Backend.await(() -> list.getAdapter().getItemCount() == 3);

        RecyclerView pages = Backend.open(activity, "{\"action\":\"view-backend-list\",\"config\":\"config-pages.json\"}").getFragment().getView().findViewById(R.id.backendList);
        Backend.runServices();
        // Paging starts its loads after the screen is shown, so services are run again on each
        // poll and not only once before it.
        Backend.await(() -> { Backend.runServices(); return pages.getAdapter().getItemCount() == 2; });
        PagedList<?> loaded = ((PagedListAdapter<?, ?>) pages.getAdapter()).getCurrentList();
        loaded.loadAround(1); // as showing the last row does
        // Loading around index 1, the last of the two rows, makes the list ask for the page after
        // id 2, and the count grows from 2 to 3 once Rye arrives.
        Backend.await(() -> { Backend.runServices(); return pages.getAdapter().getItemCount() == 3; });
    }
}
