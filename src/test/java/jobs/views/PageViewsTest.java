/*
 * Checks the pages that show a single item (text, image, slideshow, cell, popup), pages that host
 * other views (stack, tabs, segments, toolbar, layouts, split), weather pages, form input, and web
 * pages. Each test opens a view action through the Views helper, which first loads the test's data
 * items into the app's cache. The test then reads the page's views, the screen's toolbar menu, or
 * WebView shadows. Pages that load content off the main thread are polled in short sleep-and-idle
 * loops with an upper bound. Views.close runs after every test so screens do not outlive it.
 */
package jobs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebView;
import android.widget.ImageSwitcher;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.tabs.TabLayout;

import java.util.Arrays;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.core.ResourceIds2;
import app.core.ScreenMode;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.TaltetroActivity;

/** Pages that show one item, text, weather, web content, or host other views. */
@RunWith(RobolectricTestRunner.class)
public class PageViewsTest {

    @After
    public void close() {
        Views.close();
    }

    @Test
    public void textShowsItsContentItemAndItsSizeToggleEnlargesIt() throws Exception {
        TaltetroActivity screen = (TaltetroActivity) Views.open(Views.start(), "{\"action\": \"view-text\", \"title\": \"Item\", \"content\": \"text.txt\"}");
        // This is the first TextView found in a depth-first walk of the page, which for this page
        // is the item's text.
        TextView text = Views.find(Views.page(screen).getView(), TextView.class);
        float size = text.getTextSize();

        assertEquals("Hello from a text item", text.getText().toString());
        // Runs the toolbar's text-size item as if it were tapped; the page must grow the same
        // TextView to 1.5 times its starting size, checked within 0.01 px.
        screen.getToolbar().getMenu().performIdentifierAction(ResourceIds2.textSizeItem, 0);
        assertEquals(size * 1.5f, text.getTextSize(), 0.01f);
    }

    @Test
    public void pageMenuPutsItsEntriesInTheToolbarAndRunsThem() throws Exception {
        TaltetroActivity screen = (TaltetroActivity) Views.open(Views.start(), "{\"action\": \"view-count\", \"config\": \"config-menupage.json\"}");
        android.view.Menu menu = screen.getToolbar().getMenu();

        // The page's title comes from the config and appears among the toolbar's visible texts.
        assertTrue(Views.texts(screen.getToolbar()).contains("With menu"));
        assertEquals(2, menu.size());
        assertEquals("Hello", menu.getItem(1).getTitle().toString());
        // Selecting through onMenuItemSelected with the options-panel feature follows the same
        // route as a real menu tap, so the entry's own action runs and shows its toast.
        screen.onMenuItemSelected(android.view.Window.FEATURE_OPTIONS_PANEL, menu.getItem(1));
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void imageShowsTheImageItemInTheDetailPaneOrFullScreen() throws Exception {
        TaltetroActivity home = Views.start();
        // Both actions show the same image; each pair holds the action name and the ScreenMode
        // that the screen's full action must carry.
        for (String[] view : new String[][] {{"view-image", "DETAIL"}, {"view-image-fullscreen", "FULLSCREEN"}}) {
            FragmentActivity screen = Views.open(home, "{\"action\": \"" + view[0] + "\", \"title\": \"Image\", \"content\": \"red.png\"}");
            SubsamplingScaleImageView image = Views.find(Views.page(screen).getView(), SubsamplingScaleImageView.class);
            // The image view decodes its source off the main thread, so this polls up to 20 times
            // at 50 ms, about one second, until it reports a source width.
            for (int i = 0; i < 20 && image.getSWidth() == 0; i++) {
                Thread.sleep(50);
                Views.idle();
            }

            // The source image is 8 pixels wide; any other width means the view decoded something
            // else.
            assertEquals(8, image.getSWidth());
            // The screen's intent carries the full action under "fullAction", and its affinity
            // tells whether the screen is a detail pane or full screen.
            assertEquals(ScreenMode.valueOf(view[1]), ((Action) screen.getIntent().getParcelableExtra("fullAction")).getAffinity());
        }
    }

    @Test
    public void slideshowShowsTheItemsInTurn() throws Exception {
        ImageSwitcher switcher = Views.find(Views.show("{\"action\": \"view-slideshow\", \"config\": \"config-slideshow.json\"}"), ImageSwitcher.class);

        // Robolectric's ViewAnimator keeps its own displayed index, so the cells are looked up in both slots.
        assertEquals(Arrays.asList("Alpha"), titles(switcher));
        // The slideshow advances on a timer, so this polls up to 30 times at 100 ms, about three
        // seconds, until the second item's title appears.
        for (int i = 0; i < 30 && !titles(switcher).contains("Beta"); i++) {
            Thread.sleep(100);
            Views.idle();
        }
        assertTrue(titles(switcher).contains("Beta"));
    }

    @Test
    public void cellWrapperBindsItsContentIntoOneCellAndRunsItsAction() throws Exception {
        View page = Views.show("{\"action\": \"view-cell-wrapper\", \"config\": \"config-cell.json\"}");

        // The wrapper binds one item into one cell, so exactly its title and subtitle are visible,
        // in that order.
        assertEquals(Arrays.asList("Alpha", "First"), Views.texts(page));
        // Clicking the content holder runs the cell's action, which shows a toast with the bound
        // title.
        page.findViewById(ResourceIds2.contentHolder).performClick();
        assertEquals("Alpha", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void popupShowsTheItemsInTurnAndRunsTheirAction() throws Exception {
        View page = Views.show("{\"action\": \"view-popup\", \"config\": \"config-popup.json\"}");
        // The popup is found by its cell class, the first one met in a depth-first walk of the
        // page.
        View popup = Views.find(page, se.lanteno.taltetro.cell.PopupDefault.class);

        assertEquals("Alpha", ((TextView) popup.findViewById(R.id.title)).getText().toString());
        popup.performClick();
        assertEquals("Alpha", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void stackShowsItsPagesOneBelowTheOther() throws Exception {
        View page = Views.show("{\"action\": \"view-stack\", \"config\": \"config-stack.json\"}");

        // The hosted pages appear one below the other, so the first page's text comes before the
        // list's count texts.
        assertEquals(Arrays.asList("First page", "3", "items"), Views.texts(page));
    }

    @Test
    public void tabsShowViewEntriesAsTabsAndOtherEntriesInTheMenu() throws Exception {
        TaltetroActivity home = Views.start();
        // Both tab variants share one config, and each must give the same results.
        for (String view : new String[] {"view-tabs", "view-tabs-top"}) {
            TaltetroActivity screen = (TaltetroActivity) Views.open(home, "{\"action\": \"" + view + "\", \"config\": \"config-tabs.json\"}");
            View page = Views.page(screen).getView();
            TabLayout tabs = Views.find(page, TabLayout.class);
            ViewPager pager = Views.find(page, ViewPager.class);

            // Two of the config's entries are views and become tabs; the other entry goes to the
            // toolbar menu as "Hello".
            assertEquals(2, tabs.getTabCount());
            assertEquals("List", tabs.getTabAt(1).getText().toString());
            assertEquals("Hello", screen.getToolbar().getMenu().getItem(0).getTitle().toString());
            assertTrue(Views.texts(pager).contains("Tab text"));
            // The first page is shown, so its on-show action runs.
            assertEquals("Shown", ShadowToast.getTextOfLatestToast());
            // Moving the pager to the second tab and idling lets that tab's list bind, so its item
            // text becomes visible.
            pager.setCurrentItem(1);
            Views.idle();
            assertTrue(Views.texts(pager).contains("Gamma"));
        }
    }

    @Test
    public void bottomTabsShowTheFirstEntryAndSwitchOnSelection() throws Exception {
        View page = Views.show("{\"action\": \"view-tabs-bottom\", \"config\": \"config-tabs.json\"}");
        BottomNavigationView navigation = Views.find(page, BottomNavigationView.class);

        // The bottom bar built from the same tab config holds three menu entries.
        assertEquals(3, navigation.getMenu().size());
        assertTrue(Views.texts(page).contains("Tab text"));
        // Choosing the second entry swaps the shown page; the idle lets that page's list bind
        // before its text is checked.
        navigation.setSelectedItemId(navigation.getMenu().getItem(1).getItemId());
        Views.idle();
        assertTrue(Views.texts(page).contains("Gamma"));
    }

    @Test
    public void segmentsShowAButtonPerViewAndOpenTheDefaultOne() throws Exception {
        FragmentActivity screen = Views.open(Views.start(), "{\"action\": \"view-segments\", \"config\": \"config-segments.json\"}");
        ViewPager pager = Views.find(Views.page(screen).getView(), ViewPager.class);
        RadioButton one = Views.find(((TaltetroActivity) screen).getToolbar(), RadioButton.class);

        // The config's default is the second view, so the pager opens on index 1, not index 0.
        assertEquals(2, pager.getAdapter().getCount());
        assertEquals(1, pager.getCurrentItem());
        // The segment buttons sit in the toolbar; the first RadioButton found is the first
        // segment, and clicking it moves the pager back to index 0.
        assertEquals("One", one.getText().toString());
        one.performClick();
        Views.idle();
        assertEquals(0, pager.getCurrentItem());
    }

    @Test
    public void toolbarShowsAButtonPerEntryThatRunsItsAction() throws Exception {
        View page = Views.show("{\"action\": \"view-toolbar\", \"config\": \"config-toolbar.json\"}");
        List<String> texts = Views.texts(page);

        // Only the two entries' labels are visible, so the whole text list equals them.
        assertEquals(Arrays.asList("Text", "Hello"), texts);
        java.util.ArrayList<View> hello = new java.util.ArrayList<>();
        // findViewsWithText matches any view whose text contains "Hello", and the first match is
        // the entry's button.
        page.findViewsWithText(hello, "Hello", View.FIND_VIEWS_WITH_TEXT);
        hello.get(0).performClick();
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void linearLayoutShowsItsViewsAndCellsInRows() throws Exception {
        View page = Views.show("{\"action\": \"view-linear-layout\", \"config\": \"config-linear.json\"}");

        assertEquals(Arrays.asList("3", "items"), Views.texts(page));
        // Cells sit beside views in the rows, so a default cell is found along with the list's
        // count texts.
        assertNotNull(Views.find(page, se.lanteno.taltetro.cell.CellDefault.class));
    }

    @Test
    public void verticalLayoutStacksItsViews() throws Exception {
        View page = Views.show("{\"action\": \"view-vertical-layout\", \"config\": \"config-vertical.json\"}");

        // The configured text view sits above the list, so its text comes first in the depth-first
        // order.
        assertEquals(Arrays.asList("Top text", "3", "items"), Views.texts(page));
    }

    @Test
    public void splitShowsTheMainAndTheAccessoryView() throws Exception {
        View page = Views.show("{\"action\": \"view-split\", \"config\": \"config-split.json\"}");

        assertTrue(Views.texts(page).containsAll(Arrays.asList("3", "items", "Alpha")));
        // The accessory view shows the item title, and a separator sits between it and the main
        // view.
        assertNotNull(page.findViewById(ResourceIds2.resIdSeparator));
    }

    @Test
    public void weatherSummaryShowsCurrentConditionsAndForecasts() throws Exception {
        View page = Views.show("{\"action\": \"view-weathersummary\", \"config\": \"config-weather.json\"}");

        // The summary shows current conditions (temperature, text, wind) along with one forecast's
        // high and low.
        assertTrue(Views.texts(page).containsAll(Arrays.asList("12", "Sunny", "3 m/s", "High 10", "Low 1")));
    }

    @Test
    public void weatherDetailListsTheForecasts() throws Exception {
        ListView list = Views.find(Views.show("{\"action\": \"view-weatherdetail\", \"config\": \"config-weather.json\"}"), ListView.class);

        // The detail list holds more than one forecast, so two distinct highs and a low from
        // different rows are visible.
        assertTrue(Views.texts(list).containsAll(Arrays.asList("Sunny", "High 10", "Low 2", "High 8")));
    }

    @Test
    public void formInputShowsItsScrollAndBottomFields() throws Exception {
        View page = Views.show("{\"action\": \"view-form-input\", \"config\": \"config-form.json\"}");

        // The form builds one row in its scroll list for this config.
        assertEquals(1, Views.find(page, RecyclerView.class).getAdapter().getItemCount());
    }

    @Test
    public void webLoadsAnHtmlItemOrAUrlWithTheBridgeWhenConfigured() throws Exception {
        TaltetroActivity home = Views.start();
        WebView web = Views.find(Views.page(Views.open(home, "{\"action\": \"view-web\", \"config\": \"config-web.json\"}")).getView(), WebView.class);

        // An HTML item is loaded as data, not as a URL, with this MIME type.
        assertEquals("text/html; charset=UTF-8", shadowOf(web).getLastLoadData().mimeType);
        // The loaded data is Base64-encoded; flag 0 is Base64.DEFAULT, and the decoded HTML must
        // contain the item's text.
        assertTrue(new String(android.util.Base64.decode(shadowOf(web).getLastLoadData().data, 0)).contains("Hello page"));
        // This config does not turn the bridge on, so no JavaScript interface is registered under
        // the bridge's name.
        assertEquals(null, shadowOf(web).getJavascriptInterface("TaltetroInterface"));

        // A literal config with dynappinterface set to true, and a URL as content, gives a page
        // that loads the URL and registers the bridge.
        web = Views.find(Views.page(Views.open(home, "{\"action\": \"view-web\", \"content\": \"http://127.0.0.1:9/page.html\", "
                + "\"config\": {\"type\": \"literal\", \"value\": {\"dynappinterface\": true}}}")).getView(), WebView.class);
        assertEquals("http://127.0.0.1:9/page.html", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("TaltetroInterface"));
    }

    @Test
    public void webAppLoadsItsLinkWithTheBridge() throws Exception {
        WebView web = Views.find(Views.show("{\"action\": \"view-webapp\", \"content\": \"https://app.example.org/start\"}"), WebView.class);

        // The web-app view loads its link directly and always registers the bridge, without
        // needing a config.
        assertEquals("https://app.example.org/start", shadowOf(web).getLastLoadedUrl());
        assertNotNull(shadowOf(web).getJavascriptInterface("TaltetroInterface"));
    }

    @Test
    public void licensesLoadsTheBundledPage() throws Exception {
        WebView web = Views.find(Views.show("{\"action\": \"view-licenses\", \"title\": \"Licenses\"}"), WebView.class);

        // The page loads the licenses file from the app's assets through the asset URL.
        assertEquals("file:///android_asset/open_source_licenses.html", shadowOf(web).getLastLoadedUrl());
        // Opening the same asset proves the file is bundled, not only referenced.
        assertNotNull(web.getContext().getAssets().open("open_source_licenses.html"));
    }

    /**
     * Reads the title of each child of the switcher and skips children that have no title view,
     * since the switcher's two slots may not both be bound.
     */
    private static List<String> titles(ImageSwitcher switcher) {
        List<String> titles = new java.util.ArrayList<>();
        for (int i = 0; i < switcher.getChildCount(); i++) {
            TextView title = switcher.getChildAt(i).findViewById(R.id.title);
            if (title != null) {
                titles.add(title.getText().toString());
            }
        }
        return titles;
    }
}
