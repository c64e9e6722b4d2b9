/*
 * Shows each list-family action through Views.show or Views.open and checks what the user sees:
 * the cell texts in order, the counts from the adapters and the toast a row's detail action
 * raises. Most cases reuse config-list.json, whose three items Alpha, Beta and Gamma carry First,
 * Second and Third, so the same data is seen as a list, grid, pager, ticker and count. The ticker
 * case pauses Robolectric's choreographer so frames come only as the looper clock moves. The
 * calendar case builds its content around today's date so the month header and the day's events
 * match the run.
 */
package jobs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import app.content.Content;
import app.core.ResourceIds2;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.cell.CellDefault;
import se.lanteno.taltetro.cell.CenterCell;

/** The list family: lists, tables, grids, pagers, menus and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class ListViewsTest {

    @After
    public void close() {
        Views.close();
    }


    @Test
    public void listShowsACellPerItemAndRunsTheDetailAction() throws Exception {
        ListView list = Views.find(Views.show("{\"action\": \"view-list\", \"config\": \"config-list.json\"}"), ListView.class);

        assertEquals(3, list.getCount());
        assertEquals(Arrays.asList("Alpha", "First", "Beta", "Second", "Gamma", "Third"), Views.texts(list));
        // Clicking position 1 runs the detail action for Beta, which shows its title as a toast.
        list.performItemClick(list.getChildAt(1), 1, 1);
        assertEquals("Beta", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void preprocessedListShowsTheItemsThatMatch() throws Exception {
        // The config's preprocessing keeps only the matching items, so Gamma drops out.
        ListView list = Views.find(Views.show("{\"action\": \"view-list\", \"config\": \"config-preprocessed.json\"}"), ListView.class);

        assertEquals(Arrays.asList("Alpha", "Beta"), Views.texts(list));
    }

    @Test
    public void tableShowsHeadersAndAColumnPerField() throws Exception {
        View table = Views.show("{\"action\": \"view-table\", \"config\": \"config-table.json\"}");

        // The header labels come first, then each item's two fields, row by row.
        assertEquals(Arrays.asList("Name", "Note", "Alpha", "First", "Beta", "Second", "Gamma", "Third"), Views.texts(table));
    }

    @Test
    public void gridShowsACellPerItem() throws Exception {
        GridView grid = Views.find(Views.show("{\"action\": \"view-grid\", \"config\": \"config-list.json\"}"), GridView.class);

        assertEquals(3, grid.getCount());
        assertEquals("Alpha", ((TextView) grid.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void gridPagerPutsTheItemsOnPages() throws Exception {
        ViewPager pager = Views.find(Views.show("{\"action\": \"view-grid-pager\", \"config\": \"config-list.json\"}"), ViewPager.class);

        // All three items fit on one grid page.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(Arrays.asList("Alpha", "First", "Beta", "Second", "Gamma", "Third"), Views.texts(pager));
    }

    @Test
    public void pageShowsOneItemPerPage() throws Exception {
        ViewPager pager = Views.find(Views.show("{\"action\": \"view-page\", \"config\": \"config-list.json\"}"), ViewPager.class);

        // One pager page per item, and the first page shows Alpha.
        assertEquals(3, pager.getAdapter().getCount());
        assertEquals("Alpha", ((TextView) pager.getChildAt(0).findViewById(R.id.title)).getText().toString());
    }

    @Test
    public void tickerScrollsItsCellsOneCellEachPeriod() throws Exception {
        TaltetroActivity home = Views.start();
        // The marquee animates for ever: frames come only as the test moves the clock.
        ShadowChoreographer.setPaused(true);
        View ticker = Views.page(Views.open(home, "{\"action\": \"view-ticker\", \"config\": \"config-list.json\"}")).getView();
        // After 100 ms the ticker shows its first two cells, Alpha and Beta with their subtitles.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        assertEquals(Arrays.asList("Alpha", "First", "Beta", "Second"), Views.texts(ticker));
        // Up to 15 one-second steps, stopping as soon as Alpha has scrolled out, so the test holds
        // for any period up to 15 s.
        for (int i = 0; i < 15 && Views.texts(ticker).contains("Alpha"); i++) {
            ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
        }
        // After one period the window has moved on by exactly one cell, to Beta and Gamma.
        assertEquals(Arrays.asList("Beta", "Second", "Gamma", "Third"), Views.texts(ticker));

        // With empty content the ticker must still show no texts after ten seconds of animation
        // time.
        View empty = Views.page(Views.open(home, "{\"action\": \"view-ticker\", \"config\": \"config-empty.json\"}")).getView();
        ShadowLooper.idleMainLooper(10, TimeUnit.SECONDS);
        assertTrue(Views.texts(empty).isEmpty());
    }

    @Test
    public void countShowsTheNumberOfItems() throws Exception {
        View count = Views.show("{\"action\": \"view-count\", \"config\": \"config-list.json\"}");

        // The count view shows the number of items, 3, followed by a label.
        assertEquals(Arrays.asList("3", "items"), Views.texts(count));
    }

    @Test
    public void calendarShowsTheMonthAndTheEventsOfTheDayInTimeOrder() throws Exception {
        // Today's date as yyyy-MM-dd with the US locale, so two events fall on the current day.
        String today = new SimpleDateFormat("yyyy-MM-dd", Locale.US).format(new Date());
        // Today's events are given out of order, 15:00 before 09:00, with a third on another day.
        View calendar = Views.show("{\"action\": \"view-calendar\", \"config\": \"config-calendar.json\", \"content\": "
                + "[{\"title\": \"Late\", \"start\": \"" + today + " 15:00\"}, {\"title\": \"Earlier\", \"start\": \"2020-01-01 09:00\"}, "
                + "{\"title\": \"Early\", \"start\": \"" + today + " 09:00\"}]}");
        ListView list = Views.find(calendar, ListView.class);

        assertTrue(Views.texts(calendar).contains(new SimpleDateFormat("MMMM yyyy", Locale.US).format(new Date())));
        // Positions 1 and 2 hold today's events sorted by start, so Early comes before Late
        // although it was given last.
        assertEquals(3, list.getCount());
        assertEquals("Early", ((Content) list.getItemAtPosition(1)).getString("title"));
        assertEquals("Late", ((Content) list.getItemAtPosition(2)).getString("title"));
        // A click with a null view at position 2 runs the detail action for Late.
        list.performItemClick(null, 2, 2);
        assertEquals("Late", ShadowToast.getTextOfLatestToast());

        // Without itembindings the detail action still runs.
        list = Views.find(Views.show("{\"action\": \"view-calendar\", \"config\": \"config-agenda.json\", \"content\": "
                + "[{\"title\": \"Lunch\", \"start\": \"" + today + " 12:00\"}]}"), ListView.class);
        // Here position 1 is Lunch, the only event of the day.
        list.performItemClick(null, 1, 1);
        assertEquals("Lunch", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuShowsItsEntriesAndRunsTheirActions() throws Exception {
        AbsListView menu = Views.find(Views.show("{\"action\": \"view-menu\", \"config\": \"config-menu.json\"}"), ListView.class);

        // Each entry shows its title and subtitle, and the second entry's action shows Hi as a
        // toast.
        assertEquals(Arrays.asList("Text", "A text page", "Hello", "A toast"), Views.texts(menu));
        menu.performItemClick(menu.getChildAt(1), 1, 1);
        assertEquals("Hi", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void menuGridShowsItsEntriesAsTiles() throws Exception {
        // The same menu config shown as tiles gives the same texts.
        GridView menu = Views.find(Views.show("{\"action\": \"view-menugrid\", \"config\": \"config-menu.json\"}"), GridView.class);

        assertEquals(Arrays.asList("Text", "A text page", "Hello", "A toast"), Views.texts(menu));
    }

    @Test
    public void infoPageOpensTheInfoPopupForItsContent() throws Exception {
        FragmentActivity screen = Views.open(Views.start(), "{\"action\": \"view-info\", \"config\": \"config-info.json\"}");

        // The click is followed by an idle so the popup is in place before Views.dialog looks for
        // it.
        Views.page(screen).getView().findViewById(ResourceIds2.infoButton).performClick();
        Views.idle();

        assertEquals(Arrays.asList("Taltetro", "(c) Lanteno", "Made with care"), Views.texts(Views.dialog(screen).getView()));
    }

    @Test
    public void sectionKeyGroupsItemsUnderHeadersAndSearchFiltersThem() throws Exception {
        TaltetroActivity screen = (TaltetroActivity) Views.open(Views.start(), "{\"action\": \"view-list\", \"config\": \"config-sections.json\"}");
        ListView list = Views.find(Views.page(screen).getView(), ListView.class);

        // Headers A and B come from the section key and stand before the items they group.
        assertEquals(Arrays.asList("A", "Alpha", "Beta", "B", "Gamma"), Views.texts(list));

        ((SearchView) screen.getToolbar().getMenu().findItem(ResourceIds2.search).getActionView()).setQuery("ir", false);
        Thread.sleep(100);
        Views.idle();
        assertEquals(Arrays.asList("Alpha", "Gamma"), Views.texts(list));
    }

    @Test
    public void emptyListShowsTheEmptyMessage() throws Exception {
        View page = Views.show("{\"action\": \"view-list\", \"config\": \"config-empty.json\"}");

        // Empty content shows only the configured empty message.
        assertEquals(Arrays.asList("Nothing here"), Views.texts(page));
    }

    @Test
    public void tappingSelectsARowShowsTheSelectedCellAndPostsTheSelection() throws Exception {
        FragmentActivity screen = Views.open(Views.start(), "{\"action\": \"view-list\", \"config\": \"config-select.json\"}");
        ListView list = Views.find(Views.page(screen).getView(), ListView.class);

        // Tapping row 2 selects it, and the selected row is then drawn as a CenterCell while the
        // other rows stay CellDefault.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Views.idle();

        assertTrue(list.getChildAt(0) instanceof CellDefault);
        assertTrue(list.getChildAt(2) instanceof CenterCell);
        // A second tap on the same row clears the selection, and that row is drawn as a
        // CellDefault again.
        list.performItemClick(list.getChildAt(2), 2, 2);
        Views.idle();
        assertTrue(list.getChildAt(2) instanceof CellDefault);
    }
}
