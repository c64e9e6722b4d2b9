/*
 * Builds each dynamiccells cell type by showing a view-list screen whose single item, ITEM, is
 * drawn with cell c, then checks the resulting row view and what it posts. The cell helper writes
 * the root config, the list config and the data files through Screens, then returns the first
 * child of the page's ListView. Views are found by the tag equal to their name, and user changes
 * are read back through posted as sticky events on event:view/<name>/value. Collection-style cells
 * resolve a lookup of list with config-rows.json, so each of the two list entries is drawn with
 * the text cell row, bound to its title. Later tests cover property bindings, requirevalues,
 * classes with constants and platform overrides, badges and page cards.
 */
package jobs.cells;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.wang.avi.AVLoadingIndicatorView;

import java.io.ByteArrayOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.event.bus.EventBusManager;
import app.input.ScannerView;
import app.layout.AnimatedFrameLayout;
import app.layout.MenuWidthFrame;
import app.layout.ToggleLayout;
import app.map.MapContainer;
import app.paging.PagingView;
import app.ui.SliderView;
import se.lanteno.taltetro.StartApp;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.cell.FlipCardCell;
import se.lanteno.taltetro.cell.dynamic.collection.ArrowSpinner;
import se.lanteno.taltetro.cell.dynamic.collection.DynamicCollectionView;
import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;
import se.lanteno.taltetro.views.SignatureView;

/** Each cell type of the dynamiccells section, shown as the cell of a view-list row bound to the row's item. */
@RunWith(RobolectricTestRunner.class)
public class DynamicCellsTest {

    /**
     * The text cell reused both as row and as a subview; its name makes it findable by the tag
     * label.
     */
    private static final String LABEL = "{\"type\": \"text\", \"name\": \"label\"}";
    /**
     * The row item: n and on feed the number and boolean cells, and list holds two entries titled
     * a and b for collection cells.
     */
    private static final String ITEM = "{\"title\": \"Ann\", \"n\": 3, \"on\": true, \"list\": [{\"title\": \"a\"}, {\"title\": \"b\"}]}";
    /**
     * Collection config that draws each list entry with cell row, its label showing the entry's
     * title.
     */
    private static final String ROWS = "{\"layout\": {\"cell\": \"row\"}, \"itembindings\": [{\"view\": \"label\", \"source\": \"$title\"}]}";

    private TaltetroActivity activity;
    /**
     * Context of the last page shown; posted reads events through it, so a cell call must set it
     * first.
     */
    private android.content.Context shown;
    /**
     * Extra root keys placed before dynamiccells, each ending in a comma; it stays empty unless a
     * test sets it before calling cell.
     */
    private String root = "";

    /** The row view-list builds for ITEM with cell "c", with "row" a text cell and config-rows.json a collection config. */
    private View cell(String cell, String bindings) throws Exception {
        return cell("{\"cells\": {\"c\": " + cell + ", \"row\": " + LABEL + "}}", bindings, ITEM);
    }

    private View cell(String dynamiccells, String bindings, String item) throws Exception {
        // b3-part.json is stored on every call so the import cell in the classes test can load it.
        Screens.store("b3-part.json", "{\"type\": \"text\", \"name\": \"part\", \"text\": \"imported\"}");
        // bindings is spliced in unquoted right after itembindings, so a caller can append further
        // list config keys after the array, as the badge test does with layout and itembadge.
        View page = Screens.show("{" + root + "\"dynamiccells\": " + dynamiccells + "}", "view-list", "{\"content\": \"b3-items.json\", \"layout\": {\"cell\": \"c\"}, \"itembindings\": " + bindings + "}",
                "b3-items.json", "{\"items\": [" + item + "]}", "config-rows.json", ROWS);
        ListView list = Screens.find(page, ListView.class);
        shown = page.getContext();
        // The first list child is the row, which here is the cell view itself.
        return list.getChildAt(0);
    }

    /** A small PNG, as a data item image holds. */
    static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 4 by 4 bitmap; PNG is lossless, so the quality argument of 100 has no effect.
        Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    private static String text(View view) {
        return ((TextView) view).getText().toString();
    }

    private String posted(String name) {
        // Throws NullPointerException when no event was posted under that name, which fails the
        // test.
        return EventBusManager.Companion.getStickyEvent(shown, "event:view/" + name + "/value").getValue();
    }

    @Test
    public void linearLaysOutItsSubviewsInOrder() throws Exception {
        // label is bound to $title and count to $n, and the children appear in subviews order.
        View row = cell("{\"type\": \"linear\", \"orientation\": \"horizontal\", \"subviews\": [" + LABEL + ", {\"type\": \"text\", \"name\": \"count\"}]}",
                "[{\"view\": \"label\", \"source\": \"$title\"}, {\"view\": \"count\", \"source\": \"$n\"}]");
        LinearLayout linear = (LinearLayout) row;
        assertEquals(LinearLayout.HORIZONTAL, linear.getOrientation());
        assertEquals("Ann", text(linear.getChildAt(0)));
        assertEquals("3", text(linear.getChildAt(1)));
    }

    @Test
    public void stackHoldsItsSubviews() throws Exception {
        ViewGroup stack = (ViewGroup) cell("{\"type\": \"stack\", \"subviews\": [{\"type\": \"image\"}, " + LABEL + "]}", "[{\"view\": \"label\", \"source\": \"$title\"}]");
        assertEquals(2, stack.getChildCount());
        // The image keeps index 0, so the bound label is the second child.
        assertEquals("Ann", text(stack.getChildAt(1)));
    }

    @Test
    public void textShowsItsTextOrTheBoundValue() throws Exception {
        View row = cell("{\"type\": \"linear\", \"subviews\": [" + LABEL + ", {\"type\": \"text\", \"text\": \"Hello\", \"maxlines\": 1}]}",
                "[{\"view\": \"label\", \"source\": {\"type\": \"format\", \"value\": \"Hi #{title}\"}}]");
        assertEquals("Hi Ann", text(row.findViewWithTag("label")));
        // The second text has no binding, so it keeps its own text.
        assertEquals("Hello", text(((ViewGroup) row).getChildAt(1)));
    }

    @Test
    public void imageShowsTheBoundDataItem() throws Exception {
        // The image is stored as a data item, and the binding names that item directly.
        Screens.storeBytes("b3-pic.png", png());
        ImageView image = (ImageView) cell("{\"type\": \"image\", \"name\": \"pic\"}", "[{\"view\": \"pic\", \"source\": \"b3-pic.png\"}]");
        assertNotNull(image.getDrawable());
    }

    @Test
    public void scrollIsVerticalUnlessHorizontal() throws Exception {
        View row = cell("{\"type\": \"linear\", \"subviews\": [{\"type\": \"scroll\", \"subviews\": [" + LABEL + "]}, "
                + "{\"type\": \"scroll\", \"orientation\": \"horizontal\", \"subviews\": [{\"type\": \"text\", \"text\": \"wide\"}]}]}",
                "[{\"view\": \"label\", \"source\": \"$title\"}]");
        NestedScrollView vertical = (NestedScrollView) ((ViewGroup) row).getChildAt(0);
        assertEquals("Ann", text(vertical.findViewWithTag("label")));
        // Without an orientation the scroll cell is a NestedScrollView; horizontal gives a
        // HorizontalScrollView.
        assertTrue(((ViewGroup) row).getChildAt(1) instanceof HorizontalScrollView);
    }

    @Test
    public void parallaxscrollHoldsItsSubviews() throws Exception {
        ViewGroup scroll = (ViewGroup) cell("{\"type\": \"parallaxscroll\", \"subviews\": [" + LABEL + "]}", "[{\"view\": \"label\", \"source\": \"$title\"}]");
        assertEquals("Ann", text(scroll.findViewWithTag("label")));
        ViewGroup wide = (ViewGroup) cell("{\"type\": \"parallaxscroll\", \"orientation\": \"horizontal\", \"subviews\": [" + LABEL + "]}", "[{\"view\": \"label\", \"source\": \"$title\"}]");
        assertEquals("Ann", text(wide.findViewWithTag("label")));
    }

    @Test
    public void collectionShowsACellPerItem() throws Exception {
        // The lookup of list with config-rows.json gives the collection two entries, each drawn
        // with cell row.
        DynamicCollectionView collection = (DynamicCollectionView) cell("{\"type\": \"collection\", \"name\": \"coll\", \"columns\": 2}",
                "[{\"view\": \"coll\", \"source\": {\"type\": \"lookup\", \"value\": \"list\", \"config\": \"config-rows.json\"}}]");
        // Runs queued main-thread work before the children are counted.
        Screens.idle();
        assertEquals(2, collection.getChildCount());
        // The second child belongs to entry b.
        assertEquals("b", text(collection.getChildAt(1).findViewWithTag("label")));
    }

    @Test
    public void gridShowsACellPerItem() throws Exception {
        RecyclerView grid = (RecyclerView) cell("{\"type\": \"grid\", \"name\": \"coll\"}",
                "[{\"view\": \"coll\", \"source\": {\"type\": \"lookup\", \"value\": \"list\", \"config\": \"config-rows.json\"}}]");
        Screens.idle();
        assertEquals(2, grid.getAdapter().getItemCount());
    }

    @Test
    public void dropdownListsTheItemsAndPostsTheSelection() throws Exception {
        ArrowSpinner dropdown = (ArrowSpinner) cell("{\"type\": \"dropdown\", \"name\": \"pick\"}",
                "[{\"view\": \"pick\", \"source\": {\"type\": \"lookup\", \"value\": \"list\", \"config\": \"config-rows.json\"}}]");
        Screens.idle();
        assertEquals(2, dropdown.getAdapter().getCount());
        // Selecting index 1 posts that entry's JSON, which holds the title b.
        dropdown.setSelection(1);
        Screens.idle();
        assertTrue(posted("pick").contains("\"b\""));
    }

    @Test
    public void inputtextShowsTheValueAndPostsWhatIsTyped() throws Exception {
        EditText input = (EditText) cell("{\"type\": \"inputtext\", \"name\": \"name\", \"inputtype\": \"email\"}", "[{\"view\": \"name\", \"source\": \"$title\"}]");
        assertEquals("Ann", text(input));
        input.setText("Bo");
        // The value is read right after setText with no idling, so it has to be posted as the text
        // changes.
        assertEquals("Bo", posted("name"));
    }

    @Test
    public void inputtextareaShowsTheValueAndPostsWhatIsTyped() throws Exception {
        View area = cell("{\"type\": \"inputtextarea\", \"name\": \"note\"}", "[{\"view\": \"note\", \"source\": \"$title\"}]");
        EditText editor = Screens.find(area, EditText.class);
        assertEquals("Ann", text(editor));
        editor.setText("long text");
        assertEquals("long text", posted("note"));
    }

    @Test
    public void loaderShowsTheSubviewsTheValueNames() throws Exception {
        AnimatedFrameLayout loader = (AnimatedFrameLayout) cell("{\"type\": \"loader\", \"name\": \"state\", \"subviews\": [" + LABEL
                + "], \"donesubviews\": [{\"type\": \"text\", \"text\": \"Done\"}]}", "[{\"view\": \"state\", \"source\": \"done\"}]");
        Screens.idle();
        // The source value done names the donesubviews container, which becomes visible.
        assertEquals(View.VISIBLE, loader.getContainer("donesubviews").getVisibility());
    }

    @Test
    public void activityShowsALoadingIndicator() throws Exception {
        // An empty binding list still builds the indicator from the style name.
        View activityCell = cell("{\"type\": \"activity\", \"style\": \"BallPulseIndicator\", \"color\": \"#ff0000\"}", "[]");
        assertNotNull(Screens.find(activityCell, AVLoadingIndicatorView.class));
    }

    @Test
    public void checkboxIsCheckedByATrueValueAndPostsChanges() throws Exception {
        AppCompatCheckBox box = (AppCompatCheckBox) cell("{\"type\": \"checkbox\", \"name\": \"agree\"}", "[{\"view\": \"agree\", \"source\": \"$on\"}]");
        assertTrue(box.isChecked());
        box.setChecked(false);
        // A true value checks the box, and unchecking posts false as text.
        assertEquals("false", posted("agree"));
    }

    @Test
    public void radiobuttonIsCheckedWhenTheValueIsItsNameAndPostsItToItsGroup() throws Exception {
        View row = cell("{\"type\": \"linear\", \"subviews\": [{\"type\": \"radiobutton\", \"name\": \"Ann\", \"group\": \"who\"}, {\"type\": \"radiobutton\", \"name\": \"Bo\", \"group\": \"who\"}]}",
                "[{\"view\": \"Ann\", \"source\": \"$title\"}, {\"view\": \"Bo\", \"source\": \"$title\"}]");
        android.widget.CompoundButton ann = (android.widget.CompoundButton) row.findViewWithTag("Ann");
        android.widget.CompoundButton bo = (android.widget.CompoundButton) row.findViewWithTag("Bo");
        // Both buttons are bound to the title Ann, and a button is checked only when the value
        // equals its own name.
        assertTrue(ann.isChecked());
        assertFalse(bo.isChecked());
        bo.setChecked(true);
        // Checking Bo posts Bo under the group name rather than the button name, and unchecks Ann
        // in the same group.
        assertEquals("Bo", posted("who"));
        assertFalse(ann.isChecked());
    }

    @Test
    public void switchIsOnForATrueValueAndPostsChanges() throws Exception {
        SwitchCompat toggle = (SwitchCompat) cell("{\"type\": \"switch\", \"name\": \"wifi\"}", "[{\"view\": \"wifi\", \"source\": \"$on\"}]");
        assertTrue(toggle.isChecked());
        toggle.setChecked(false);
        assertEquals("false", posted("wifi"));
    }

    @Test
    public void contextmenuOpensAMenuOfTheItems() throws Exception {
        MenuWidthFrame menu = (MenuWidthFrame) cell("{\"type\": \"contextmenu\", \"name\": \"more\", \"menuwidth\": 200}",
                "[{\"view\": \"more\", \"source\": {\"type\": \"lookup\", \"value\": \"list\", \"config\": \"config-rows.json\"}}]");
        menu.performClick();
        Screens.idle();
        // The menu opens in a window of its own: the last one added.
        Object windows = Class.forName("android.view.WindowManagerGlobal").getMethod("getInstance").invoke(null);
        // WindowManagerGlobal keeps each added root view in its private mViews list, reached here
        // through reflection.
        java.lang.reflect.Field views = windows.getClass().getDeclaredField("mViews");
        views.setAccessible(true);
        java.util.List<View> roots = (java.util.List<View>) views.get(windows);
        ListView rows = Screens.find(roots.get(roots.size() - 1), ListView.class);
        // The menu lists the two entries.
        assertEquals(2, rows.getAdapter().getCount());
    }

    @Test
    public void carouselPagesThroughTheItems() throws Exception {
        PagingView carousel = (PagingView) cell("{\"type\": \"carousel\", \"name\": \"pages\"}",
                "[{\"view\": \"pages\", \"source\": {\"type\": \"lookup\", \"value\": \"list\", \"config\": \"config-rows.json\"}}]");
        Screens.idle();
        androidx.viewpager.widget.ViewPager pager = Screens.find(carousel, androidx.viewpager.widget.ViewPager.class);
        // Checks for at least the two entries rather than an exact page count.
        assertTrue(pager.getAdapter().getCount() >= 2);
    }

    @Test
    public void drawingKeepsWhatIsDrawnAndPostsIt() throws Exception {
        View drawing = cell("{\"type\": \"drawing\", \"name\": \"sign\", \"width\": 200, \"height\": 100, \"brush\": {\"width\": 3}, \"color\": \"#000000\"}", "[]");
        SignatureView pad = Screens.find(drawing, SignatureView.class);
        long now = android.os.SystemClock.uptimeMillis();
        // A down, move and up sequence from (2,2) to (20,12) draws one stroke on the pad.
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 2, 2, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_MOVE, 20, 12, 0));
        pad.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_UP, 20, 12, 0));
        Screens.idle();
        // After idling, the drawing is posted as a file: URI rather than as image data.
        assertTrue(posted("sign").startsWith("file:"));
    }

    @Test
    public void toggleSwitchesToItsToggledSubviewsWhenBound() throws Exception {
        ToggleLayout toggle = (ToggleLayout) cell("{\"type\": \"toggle\", \"name\": \"flip\", \"subviews\": [" + LABEL
                + "], \"toggledsubviews\": [{\"type\": \"text\", \"text\": \"Back\"}]}", "[{\"view\": \"flip\", \"source\": \"$on\"}]");
        // A true value starts the cell on its toggled subviews, and toggling back posts false.
        assertTrue(toggle.isToggled());
        toggle.toggle();
        assertEquals("false", posted("flip"));
    }

    @Test
    public void lottiePlaysTheBoundAnimation() throws Exception {
        // A minimal composition with no layers is enough for the view to load one.
        Screens.store("b3-anim.json", "{\"v\": \"5.5.7\", \"fr\": 30, \"ip\": 0, \"op\": 60, \"w\": 100, \"h\": 100, \"layers\": []}");
        LottieAnimationView lottie = (LottieAnimationView) cell("{\"type\": \"lottie\", \"name\": \"anim\", \"loop\": true}", "[{\"view\": \"anim\", \"source\": \"b3-anim.json\"}]");
        Screens.idle();
        assertNotNull(lottie.getComposition());
    }

    @Test
    public void sliderShowsTheBoundNumberAndPostsMoves() throws Exception {
        SliderView slider = (SliderView) cell("{\"type\": \"slider\", \"name\": \"level\", \"minvalue\": 0, \"maxvalue\": 10}", "[{\"view\": \"level\", \"source\": \"$n\"}]");
        android.widget.SeekBar bar = Screens.find(slider, android.widget.SeekBar.class);
        // With minvalue 0, the progress equals the bound value 3; moving to 7 posts 7.
        assertEquals(3, bar.getProgress());
        bar.setProgress(7);
        assertEquals("7", posted("level"));
    }

    @Test
    public void playerGetsTheBoundSource() throws Exception {
        TalteTroPlayerView player = (TalteTroPlayerView) cell("{\"type\": \"player\", \"name\": \"video\", \"controls\": false}", "[{\"view\": \"video\", \"source\": \"http://127.0.0.1/clip.mp4\"}]");
        // The bound source is kept unchanged as the player's source URI.
        assertEquals("http://127.0.0.1/clip.mp4", player.getSourceUri().toString());
    }

    @Test
    public void cameraHoldsAScannerPreview() throws Exception {
        // Opened from the first screen: the scanner asks for the camera when it is built.
        TaltetroActivity first = Screens.start("{\"dynamiccells\": {\"cells\": {\"c\": {\"type\": \"camera\", \"name\": \"scan\", \"inputtype\": \"barcode\"}}}}",
                "b3-items.json", "{\"items\": [" + ITEM + "]}");
        // The list is opened from the first screen, whose config Screens.start stored with the
        // camera cell.
        View page = Screens.open(first, "view-list", "{\"content\": \"b3-items.json\", \"layout\": {\"cell\": \"c\"}}");
        View camera = Screens.find(page, ListView.class).getChildAt(0);
        assertTrue(camera instanceof ScannerView);
        // The row is the scanner itself, and it holds a CameraX PreviewView.
        assertNotNull(Screens.find(camera, androidx.camera.view.PreviewView.class));
    }

    @Test
    public void mapIsBuiltByTheBuilderMapsInitializerRegistersAndSitsOnItsPosition() throws Exception {
        // The source reads as latitude,longitude and zoomlevel sets the zoom, so the camera should
        // sit at 55.7, 13.2 with zoom 10.
        View map = cell("{\"type\": \"map\", \"name\": \"where\", \"zoomlevel\": 10}", "[{\"view\": \"where\", \"source\": \"55.7,13.2\"}]");
        assertTrue(map instanceof MapContainer);
        Screens.idle();
        // the map its fragment hands out, with the camera the cell moved
        CameraPosition camera = (CameraPosition) StartApp.field(GoogleMap.class, "camera").get(StartApp.field(MapContainer.class, "map").get(map));
        assertEquals(55.7, camera.target.latitude, 1e-9);
        assertEquals(13.2, camera.target.longitude, 1e-9);
        assertEquals(10f, camera.zoom, 0f);
    }

    @Test
    public void propertyBindingsGoToTheViewHandlers() throws Exception {
        // Adds a theme color named alert, which the label's color binding refers to by name.
        root = "\"theme\": {\"colors\": {\"alert\": \"FF0000\"}}, ";
        View row = cell("{\"cells\": {\"c\": {\"type\": \"linear\", \"subviews\": [" + LABEL + ", "
                + "{\"type\": \"inputtextarea\", \"name\": \"name\"}, {\"type\": \"checkbox\", \"name\": \"agree\"}, "
                + "{\"type\": \"slider\", \"name\": \"level\"}, {\"type\": \"image\", \"name\": \"pic\"}]}}}",
                "[{\"view\": \"label:color\", \"source\": \"alert\"}, {\"view\": \"name:hint\", \"source\": \"$title\"}, "
                + "{\"view\": \"name:editable\", \"source\": \"false\"}, {\"view\": \"agree:checked\", \"source\": \"$on\"}, "
                + "{\"view\": \"level:maxvalue\", \"source\": \"$n\"}, {\"view\": \"pic:enabled\", \"source\": \"false\"}]", ITEM);
        // The color binding names the theme color, and its six-digit value becomes opaque red,
        // 0xFFFF0000.
        assertEquals(0xFFFF0000, ((TextView) row.findViewWithTag("label")).getCurrentTextColor());
        EditText name = Screens.find(row.findViewWithTag("name"), EditText.class);
        assertEquals("Ann", name.getHint().toString());
        // editable false leaves the text area unfocusable.
        assertFalse(name.isFocusable());
        assertTrue(((AppCompatCheckBox) row.findViewWithTag("agree")).isChecked());
        // maxvalue bound to $n sets the SeekBar maximum to 3.
        assertEquals(3, Screens.find(row.findViewWithTag("level"), android.widget.SeekBar.class).getMax());
        assertFalse(row.findViewWithTag("pic").isEnabled());
    }

    @Test
    public void requirevaluesShowOrHideTheViewAndActionsMakeItTappable() throws Exception {
        View row = cell("{\"type\": \"linear\", \"subviews\": [{\"type\": \"text\", \"name\": \"a\"}, {\"type\": \"text\", \"name\": \"b\"}, "
                + "{\"type\": \"text\", \"name\": \"c\"}, {\"type\": \"text\", \"name\": \"d\"}]}",
                "[{\"view\": \"a\", \"source\": \"$title\", \"requirevalues\": \"$missing\"}, "
                + "{\"view\": \"b\", \"source\": \"$title\", \"requirevalues\": \"$missing||$on\"}, "
                + "{\"view\": \"c\", \"source\": \"$title\", \"requirevalues\": \"$on&&$missing\"}, "
                + "{\"view\": \"d\", \"source\": \"$title\", \"action\": \"toast\", \"parameter\": \"$title\"}]");
        // a needs a missing value and is hidden; b passes because $on is true on one side of ||; c
        // fails because && needs both values.
        assertEquals(View.GONE, row.findViewWithTag("a").getVisibility());
        assertEquals(View.VISIBLE, row.findViewWithTag("b").getVisibility());
        assertEquals(View.GONE, row.findViewWithTag("c").getVisibility());
        // The action binding makes d tappable, and the toast parameter resolves to the title.
        row.findViewWithTag("d").performClick();
        Screens.idle();
        assertEquals("Ann", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void classesConstantsAndOverridesMergeIntoTheCell() throws Exception {
        View row = cell("{\"classes\": {\"big\": {\"maxlines\": 2, \"padding\": \"gap\", \"text\": \"from class\"}, \"wide\": {\"text\": \"wide\"}}, "
                + "\"constants\": {\"gap\": 8}, \"cells\": {\"c\": {\"type\": \"linear\", \"subviews\": ["
                + "{\"type\": \"text\", \"name\": \"a\", \"class\": \"big\", \"margin\": {\"left\": \"gap\"}}, {\"type\": \"text\", \"name\": \"b\", \"class\": \"big wide\", \"text\": \"own\"}, "
                + "{\"type\": \"text\", \"name\": \"d\", \"text\": \"phone\", \"android\": {\"text\": \"android\"}}, {\"type\": \"import\", \"layout\": \"b3-part.json\"}]}}, "
                + "\"android\": {\"cells\": {\"row\": {\"type\": \"text\", \"text\": \"android row\"}}}}", "[]", ITEM);
        // a takes its text, maxlines and padding from class big. The padding gap is the constant 8
        // converted from dp, and a's own left margin uses the same constant.
        TextView a = (TextView) row.findViewWithTag("a");
        assertEquals("from class", text(a));
        assertEquals(2, a.getMaxLines());
        assertEquals(app.core.ViewUtils.dpToPx(a.getContext(), 8), a.getPaddingLeft());
        assertEquals(app.core.ViewUtils.dpToPx(a.getContext(), 8), ((ViewGroup.MarginLayoutParams) a.getLayoutParams()).leftMargin);
        // b's own text beats both of its classes, including the later wide.
        assertEquals("own", text(row.findViewWithTag("b")));
        // The android block overrides the cell's text on this platform.
        assertEquals("android", text(row.findViewWithTag("d")));
        // The import cell brings in b3-part.json, which the cell helper stores.
        assertEquals("imported", text(row.findViewWithTag("part")));
    }

    @Test
    public void badgesCellShowsTheItemBadge() throws Exception {
        // Badge cell b holds the text view that shows the item badge.
        View row = cell("{\"cells\": {\"c\": " + LABEL + "}, \"badges\": {\"b\": {\"type\": \"stack\", \"subviews\": [{\"type\": \"text\", \"name\": \"badgetext\"}]}}}",
                "[{\"view\": \"label\", \"source\": \"$title\"}], \"layout\": {\"cell\": \"c\", \"badgecell\": \"b\"}, \"itembadge\": {\"type\": \"literal\", \"value\": \"$n\"}", ITEM);
        assertEquals("Ann", text(row.findViewWithTag("label")));
        // The itembadge source yields 3 from n, shown in the view with id badgeText.
        assertEquals("3", text(row.findViewById(app.core.ViewIds.badgeText)));
    }

    @Test
    public void pagecardsShowTheirFrontAndFlipToTheRear() throws Exception {
        // With no ordinary cells, cell c comes from pagecards, and its front and rear are both
        // bound when the card is built.
        View row = cell("{\"cells\": {}, \"pagecards\": {\"c\": {\"front\": " + LABEL + ", \"rear\": {\"type\": \"text\", \"name\": \"back\"}}}}",
                "[{\"view\": \"label\", \"source\": \"$title\"}, {\"view\": \"back\", \"source\": \"$n\"}]", ITEM);
        FlipCardCell card = (FlipCardCell) row;
        assertEquals("Ann", text(card.findViewWithTag("label")));
        assertEquals("3", text(card.findViewWithTag("back")));
        card.findViewById(app.core.ResourceIds2.flipButton).performClick();
        // Idling a full second lets the flip animation finish before the displayed side is
        // checked; child 1 is the rear.
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals(1, card.getDisplayedChild());
    }

}
