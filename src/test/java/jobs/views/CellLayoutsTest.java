/*
 * Checks which cell view class ViewRegistry builds for each cell name, the theme colours the cells
 * take and the two-sided page card. Each cell is built by name with a binder that copies the
 * item's title into the title view, and every mismatch is gathered in a map so one run reports
 * every failing name together. The activity from Views.start supplies the context and theme, and
 * Views.close ends it after each test.
 */
package jobs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import androidx.viewpager.widget.ViewPager;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.content.JsonContent;
import app.core.ResourceIds2;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.ViewRegistry;

/** The static cell layouts of ViewRegistry and the cell classes that show them. */
@RunWith(RobolectricTestRunner.class)
public class CellLayoutsTest {

    @After
    public void close() {
        Views.close();
    }


    /**
     * Pairs of a cell name and the simple class name its view must have; several names share a
     * class, and some map to plain framework views such as FrameLayout, LinearLayout or View.
     */
    private static final String[][] CELLS = {
        {"popup-default", "PopupDefault"}, {"popup-randomcontent", "PopupDefault"}, {"popup-orderedcontent", "PopupDefault"},
        {"popup-image", "PopupImage"}, {"popup-image_title", "PopupImageTitle"}, {"page-tickerimage", "FrameLayout"},
        {"page-card", "PageCard"}, {"page-card_text", "PageCardText"}, {"page-business-card", "PageBusinessCard"},
        {"page-business-card-one-column", "PageBusinessCardOneColumn"}, {"page-image", "PageImage"}, {"page-weather", "WeatherPage"},
        {"cell-default", "CellDefault"}, {"cell-default_without_icon", "CellDefaultWithoutIcon"},
        {"cell-index_image_title_subtitle", "CellIndexImageTitleSubtitle"}, {"cell-weatherforecast", "WeatherForecastCell"},
        {"cell-detailedweatherforecast", "WeatherDetailForecastCell"}, {"cell-single_line", "CellSingleLine"},
        {"cell-center", "CenterCell"}, {"cell-center_invers", "CenterCellInverse"}, {"cell-weather_wind", "WeatherWindCell"},
        {"cell-two-column", "CellTwoColumns"}, {"cell-three-rows_with_image", "CellThreeRowsWithImage"},
        {"cell-picker", "PickerCell"}, {"cell-picker-dropdown", "PickerCell"}, {"cell-booking", "LinearLayout"},
        {"gridcell-image_title", "GridCellImageTitle"}, {"gridcell-card", "GridCellCard"}, {"gridcell-london", "GridCellLondon"},
        {"gridcell-center", "GridCellCenter"}, {"viewcell-dummy", "View"}, {"viewcell-button", "ViewCellButton"},
        {"viewcell-stub", "FrameLayout"}, {"viewcell-image", "ImageViewCell"}, {"cell-tooltip-default", "TooltipDefault"},
    };

    @Test
    public void everyCellNameShowsItsCellAndBindsTheTitle() throws Exception {
        TaltetroActivity screen = Views.start();
        // A binder with one rule: the view with id title takes the item's title field, written as
        // $title.
        Binder binder = new Binder(new JSONArray("[{\"view\": \"title\", \"source\": \"$title\"}]"));
        JsonContent item = new JsonContent("{\"title\": \"Alpha\"}");
        Map<String, String> failures = new LinkedHashMap<>();

        for (String[] cell : CELLS) {
            // Every name is built the same way, into a fresh FrameLayout parent with position -1
            // and a null last argument.
            View view = ViewRegistry.getInstance().createCellView(screen, new FrameLayout(screen), cell[0], -1, binder, item, null);
            TextView title = view.findViewById(R.id.title);
            // A name fails if its class differs, or if it has a title view whose text is not
            // Alpha; a cell with no title view passes on its class alone.
            if (!cell[1].equals(view.getClass().getSimpleName())
                    || (title != null && !"Alpha".equals(title.getText().toString()))) {
                failures.put(cell[0], view.getClass().getSimpleName());
            }
        }
        // Comparing with an empty map makes a failure print every failing name next to the class
        // it got.
        assertEquals(new LinkedHashMap<>(), failures);
        // canCreateView answers by name: a registered name gives true and an unknown one false.
        assertTrue(ViewRegistry.getInstance().canCreateView(screen, "cell-default"));
        assertTrue(!ViewRegistry.getInstance().canCreateView(screen, "cell-unknown"));
    }

    @Test
    public void cellsTakeTheirColoursFromTheTheme() throws Exception {
        TaltetroActivity screen = Views.start();

        // With no binder and no item the cells still take the text colours of the theme.
        View table = ViewRegistry.getInstance().createCellView(screen, new FrameLayout(screen), "cell-default", -1, null, null, null);
        View popup = ViewRegistry.getInstance().createCellView(screen, new FrameLayout(screen), "popup-default", -1, null, null, null);

        // The list cell title must be red and the popup title green, so the two kinds of cell read
        // different theme values.
        assertEquals(Color.RED, ((TextView) table.findViewById(R.id.title)).getCurrentTextColor());
        assertEquals(Color.GREEN, ((TextView) popup.findViewById(R.id.title)).getCurrentTextColor());
    }

    @Test
    public void pageCardShowsItsItemWithTheOtherBindingsListedOnItsBack() throws Exception {
        // The card config shown as a page view; the card is the ViewFlipper inside its pager.
        View page = Views.show("{\"action\": \"view-page\", \"config\": \"config-cards.json\"}");
        ViewFlipper card = Views.find(Views.find(page, ViewPager.class), ViewFlipper.class);

        assertEquals("Alpha", ((TextView) card.findViewById(ResourceIds2.cardTitle)).getText().toString());
        assertEquals("First", ((TextView) card.findViewById(ResourceIds2.cardHeader)).getText().toString());
        // The back of the card lists the item's other bindings, which here is a single row.
        assertEquals(1, Views.find(card, ListView.class).getCount());
        // Tapping flip and idling moves the flipper to child 1, its back side.
        card.findViewById(ResourceIds2.flipButton).performClick();
        Views.idle();
        assertEquals(1, card.getDisplayedChild());
    }
}
