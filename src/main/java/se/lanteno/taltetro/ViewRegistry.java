/*
 * Keeps the app-wide lookup tables that turn configured names into UI: fragment factories for
 * regular views, layout resource ids for cell views, and fragment providers for views shown as
 * dialogs. Callers use the single shared instance, ask whether a name is known, then create
 * fragments from an Action or from raw arguments, and inflate cell views either from a cell
 * defined in CellManager or from a registered layout. Both inflation paths bind content through
 * the given Binder and pass configuration to views implementing Configurable. registerView and
 * registerCreator add or replace entries after construction.
 */
package se.lanteno.taltetro;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.DialogFragment;

import java.io.Serializable;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import app.cells.CellConfigException;
import app.cells.CellManager;
import app.cells.CellNotFoundException;
import app.content.Content;
import app.core.Configurable;
import app.core.FragmentFactory;
import app.core.FragmentProvider;
import app.core.LayoutIds;
import app.core.ScreenMode;
import app.logging.Logger;
import app.network.Actions;
import app.network.BackendListFragment;
import app.ui2.ActionHostFragment;
import app.ui2.AudioFragment;
import app.ui2.CalendarFragment;
import app.ui2.DetailListFragment;
import app.ui2.GridPagerFragment;
import app.ui2.GridPaneFragment;
import app.ui2.ImageFragment;
import app.ui2.InfoFragment;
import app.ui2.ItemCountFragment;
import app.ui2.LayoutFragment;
import app.ui2.LicensesFragment;
import app.ui2.ListCellFragment;
import app.ui2.MasterListFragment;
import app.ui2.MenuFragment;
import app.ui2.PagerFragment;
import app.ui2.PdfDetailFragment;
import app.ui2.RecordFragment;
import app.ui2.RotatingPopupFragment;
import app.ui2.SlideshowFragment;
import app.ui2.SplitFragment;
import app.ui2.StackFragment;
import app.ui2.TableFragment;
import app.ui2.TabsFragment;
import app.ui2.TextDetailFragment;
import app.ui2.ToolbarFragment;
import app.ui2.VideoFragment;
import app.ui2.WeatherFragment;
import app.ui2.WeatherFragment2;
import app.ui2.WebFragment;
import app.contacts.ContactDialogFragment;
import app.menu.GridMenuFragment;
import app.menu.TileMenuFragment;
import app.navigation.BottomNavFragment;
import app.navigation.TabPagerFragment;
import app.web.WebAppFragment;
import app.dynamic.layout.DynamicLayoutFragment;
import booking.FormDialog;
import booking.RoomBookingFragment;

import org.json.JSONObject;

/**
 * Registry for views.
 *
 */
public class ViewRegistry {

    /**
     * Built when the class loads, so the tables are filled before getInstance first returns.
     */
    private static final ViewRegistry INSTANCE = new ViewRegistry();

    /**
     * Name to FragmentFactory for views shown as regular fragments; the maps are untyped, so each
     * lookup casts.
     */
    private final Map views;
    /**
     * Name to boxed layout resource id, used when CellManager has no cell of that name.
     */
    private final Map cellLayouts;
    /**
     * Name to FragmentProvider for views that open as dialogs; membership here also makes isDialog
     * true.
     */
    private final Map fragmentCreators;

    private ViewRegistry() {
        views = new HashMap();
        cellLayouts = new HashMap();
        fragmentCreators = new HashMap();
        // Populate map with fragment factories
        views.put("view-menugrid", new GridMenuFragment.Factory());
        views.put("view-menu", new TileMenuFragment.Factory());
        views.put("view-image", new ImageFragment.Factory());
        views.put("view-image-fullscreen", new ImageFragment.Factory(true));
        views.put("view-slideshow", new SlideshowFragment.Factory());
        views.put("view-info", new MenuFragment.Factory());
        views.put("view-web", new WebFragment.Factory());
        views.put("view-popup", new RotatingPopupFragment.RotatingPopupFactory());
        views.put("view-stack", new StackFragment.StackFragmentFactory());
        views.put("view-tabs", new TabPagerFragment.TabFactory());
        views.put("view-table", new TableFragment.Factory());
        views.put("view-list", new ListCellFragment.Factory());
        views.put("view-calendar", new CalendarFragment.CalendarFragmentFactory());
        views.put("view-page", new PagerFragment.PagerFragmentFactory());
        views.put("view-ticker", new MasterListFragment.MasterFactory());
        views.put("view-text", new TextDetailFragment.DetailTextFactory());
        views.put("view-audio", new AudioFragment.Factory());
        views.put("view-weathersummary", new WeatherFragment2.Factory());
        views.put("view-weatherdetail", new WeatherFragment.WeatherFragmentFactory());
        views.put("view-toolbar", new ToolbarFragment.Factory());
        views.put("view-form-input", new Actions.Factory());
        views.put("view-backend-list", new BackendListFragment.Factory());
        views.put("view-booking", new RoomBookingFragment.Factory());
        views.put("view-grid", new GridPaneFragment.PaneFactory());
        views.put("view-linear-layout", new DynamicLayoutFragment.LayoutFragmentFactory());
        views.put("view-vertical-layout", new LayoutFragment.LayoutFragmentFactory());
        views.put("view-cell-wrapper", new DetailListFragment.DetailFactory());
        views.put("view-grid-pager", new GridPagerFragment.GridPagerFactory());
        views.put("view-count", new ItemCountFragment.Factory());
        views.put("view-segments", new TabsFragment.TabsFactory());
        views.put("view-video", new VideoFragment.VideoFragmentFactory());
        views.put("view-ptt", new RecordFragment.Factory());
        views.put("view-split", new SplitFragment.Factory());
        views.put("view-licenses", new LicensesFragment.Factory());
        // Same factory as view-tabs, so both names create the same kind of fragment.
        views.put("view-tabs-top", new TabPagerFragment.TabFactory());
        views.put("view-tabs-bottom", new BottomNavFragment.Factory());
        views.put("view-pdf", new PdfDetailFragment.PdfDetailFactory());
        views.put("view-webapp", new WebAppFragment.WebAppFragmentFactory());

        // Populate map with cell layouts
        int popupDefaultResource = LayoutIds.POPUP_DEFAULT;
        cellLayouts.put("popup-default", popupDefaultResource);
        // The random and ordered popup names reuse the default popup layout; only the name
        // differs.
        cellLayouts.put("popup-randomcontent", popupDefaultResource);
        cellLayouts.put("popup-orderedcontent", popupDefaultResource);
        cellLayouts.put("popup-image", LayoutIds.POPUP_IMAGE);
        cellLayouts.put("popup-image_title", LayoutIds.POPUP_IMAGE_TITLE);
        cellLayouts.put("page-tickerimage", LayoutIds.PAGE_TICKER_IMAGE);
        cellLayouts.put("page-card", LayoutIds.PAGE_CARD);
        cellLayouts.put("page-card_text", LayoutIds.PAGE_CARD_TEXT);
        cellLayouts.put("page-business-card", LayoutIds.PAGE_BUSINESS_CARD);
        cellLayouts.put("page-business-card-one-column", LayoutIds.PAGE_BUSINESS_CARD_ONE_COLUMN);
        cellLayouts.put("page-image", LayoutIds.PAGE_IMAGE);
        cellLayouts.put("page-weather", LayoutIds.PAGE_WEATHER);
        cellLayouts.put("cell-default", LayoutIds.CELL_DEFAULT);
        cellLayouts.put("cell-default_without_icon", LayoutIds.CELL_DEFAULT_WITHOUT_ICON);
        cellLayouts.put("cell-index_image_title_subtitle", LayoutIds.CELL_INDEX_IMAGE_TITLE_SUBTITLE);
        cellLayouts.put("cell-weatherforecast", LayoutIds.CELL_WEATHER_FORECAST);
        cellLayouts.put("cell-detailedweatherforecast", LayoutIds.CELL_DETAILED_WEATHER_FORECAST);
        cellLayouts.put("cell-single_line", LayoutIds.CELL_SINGLE_LINE);
        cellLayouts.put("cell-center", LayoutIds.CELL_CENTER);
        cellLayouts.put("cell-center_invers", LayoutIds.CELL_CENTER_INVERS);
        cellLayouts.put("cell-weather_wind", LayoutIds.CELL_WEATHER_WIND);
        cellLayouts.put("cell-two-column", LayoutIds.CELL_TWO_COLUMN);
        cellLayouts.put("cell-three-rows_with_image", LayoutIds.CELL_THREE_ROWS_WITH_IMAGE);
        cellLayouts.put("cell-picker", LayoutIds.CELL_PICKER);
        cellLayouts.put("cell-picker-dropdown", LayoutIds.CELL_PICKER_DROPDOWN);
        cellLayouts.put("cell-booking", LayoutIds.CELL_BOOKING);
        cellLayouts.put("gridcell-image_title", LayoutIds.GRIDCELL_IMAGE_TITLE);
        cellLayouts.put("gridcell-card", LayoutIds.GRIDCELL_CARD);
        cellLayouts.put("gridcell-london", LayoutIds.GRIDCELL_LONDON);
        cellLayouts.put("gridcell-center", LayoutIds.GRIDCELL_CENTER);
        cellLayouts.put("viewcell-dummy", LayoutIds.VIEWCELL_DUMMY);
        cellLayouts.put("viewcell-button", LayoutIds.VIEWCELL_BUTTON);
        cellLayouts.put("viewcell-stub", LayoutIds.VIEWCELL_STUB);
        cellLayouts.put("viewcell-image", LayoutIds.VIEWCELL_IMAGE);
        cellLayouts.put("cell-tooltip-default", LayoutIds.CELL_TOOLTIP_DEFAULT);

        // Register some fragment creators
        registerCreator("view-info-popup", new InfoFragment.Factory());
        // These go into fragmentCreators rather than views, so isDialog is true for them whatever
        // the action's affinity.
        registerCreator("view-contact-dialog", new ContactDialogFragment.DialogFactory());
        registerCreator("view-booking-form", new FormDialog.Provider());
        registerCreator("view-wrapper-dialog", new ActionHostFragment.ActionHostFactory());
    }

    public static ViewRegistry getInstance() {
        return INSTANCE;
    }

    public boolean canCreateView(Context context, String name) {
        CellManager cellManager = CellManager.getInstance(context);
        // -1 serves as the not-found marker for getCellLayout, so the name counts only if
        // CellManager defines it or a layout is registered for it.
        return cellManager.hasCell(name) || getCellLayout(name, -1) != -1;
    }

    public boolean isKnownView(Context context, String name) {
        // Checks the view factories and the dialog providers; cell layout names are not included.
        boolean result = views.containsKey(name);
        result = result || fragmentCreators.containsKey(name);
        return result;
    }

    public DialogFragment createFragmentFromCreator(Action action) {
        // A dedicated dialog provider wins; for example view-contact-dialog goes straight to its
        // provider.
        FragmentProvider fragmentProvider = (FragmentProvider) fragmentCreators.get(action.getAction());
        if (fragmentProvider != null) {
            return fragmentProvider.getFragment(action);
        }
        // A plain view name still opens as a dialog by being wrapped in an ActionHostFragment;
        // unknown names give null.
        if (views.containsKey(action.getAction())) {
            // No dedicated fragment creator, but configured fragment view
            return new ActionHostFragment.ActionHostFactory().getFragment(action);
        }
        return null;
    }

    public Fragment createFragmentFromArgs(String name, Serializable anchor, Serializable content, ScreenMode router) {
        return buildFragment(name, anchor, content, router);
    }


    public Fragment createFragment(Action action) {
        // A null action or an action without a name returns null without logging; only an unknown
        // name is logged.
        if (action == null || action.getAction() == null) {
            // No fragment for you
            return null;
        }
        FragmentFactory creator = (FragmentFactory) views.get(action.getAction());
        if (creator == null) {
            Logger.warn("No view for action: %s", action);
            return null;
        }
        return creator.createFragment(action);
    }

    public View inflateView(Context context, ViewGroup parent, int resource, Binder binder, Content content) {
        return inflateConfiguredView(context, parent, resource, binder, content, null);
    }

    public View inflateConfiguredView(Context context, ViewGroup parent, int resource, Binder binder, Content content, JSONObject config) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is false: the parent supplies layout params but the caller decides when to
        // add the view.
        View v = inflater.inflate(resource, parent, false);
        // Binding comes before configuration and both are optional: a null binder skips binding,
        // and config reaches only views implementing Configurable.
        if (binder != null) {
            binder.bind(context, v, content);
        }
        if (config != null && v instanceof Configurable) {
            ((Configurable) v).setConfiguration(config);
        }
        return v;
    }

    public View createCellView(Context context, ViewGroup parent, String name, int layoutId, Binder binder, Content content, JSONObject config) {
        // Uses 0 as the cell position passed on to CellManager.
        return createCellViewAt(context, parent, name, layoutId, binder, content, config, 0);
    }

    public View createCellViewAt(Context context, ViewGroup parent, String name, int layoutId, Binder binder, Content content, JSONObject config, int i) {
        CellManager cellManager = CellManager.getInstance(context);
        View cell = null;
        // A CellManager cell takes precedence over any layout; i is passed through as the position
        // to createCell.
        if (cellManager.hasCell(name)) {
            // Try to initialize cell
            try {
                cell = cellManager.createCell(context, name, parent, i);
            } catch (CellConfigException e) {
                // A bad cell configuration is logged, a missing cell is not; either way cell stays
                // null and the layout fallback below runs.
                Logger.error(e, "Could not create cell");
            } catch (CellNotFoundException e) {
                // Falls back to a layout below
            }

        }
        // A registered layout for the name overrides the layoutId argument, which is only the
        // fallback: name cell-center inflates LayoutIds.CELL_CENTER, while an unregistered name
        // inflates the given layoutId.
        if (cell == null) {
            // No layout defined, try default
            layoutId = getCellLayout(name, layoutId);
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            cell = inflater.inflate(layoutId, parent, false);
        }
        if (binder != null) {
            // Binding and configuration run whether the view came from CellManager or from a
            // layout.
            binder.bind(context, cell, content);
        }
        if (config != null && cell instanceof Configurable) {
            ((Configurable) cell).setConfiguration(config);
        }
        return cell;
    }

    public ScreenMode getViewType(final String name) {
        final FragmentFactory creator = (FragmentFactory) views.get(name);
        if (creator != null) {
            // The factory's router tells callers which screen mode the view belongs in; names
            // known only as dialog creators or cell layouts report UNKNOWN.
            return creator.getRouter();
        }
        return ScreenMode.UNKNOWN;
    }

    public int getCellLayout(String name, int defaultCellResource) {
        Integer layout = (Integer) cellLayouts.get(name);
        if (layout == null) {
            // No cell defined
            return defaultCellResource;
        }
        // Unknown names return defaultCellResource unchanged, e.g. getCellLayout("x", -1) gives
        // -1.
        return layout;
    }

    public boolean isDialog(Action action) {
        // A registered dialog creator makes the action a dialog even if its affinity says
        // otherwise.
        return fragmentCreators.containsKey(action.getAction()) || action.getAffinity() == ScreenMode.DIALOG;
    }

    protected Fragment buildFragment(String name, Serializable anchor, Serializable content, ScreenMode router) {
        FragmentFactory creator = (FragmentFactory) views.get(name);
        // A synthetic Action is built from the raw arguments: anchor becomes the parameter and
        // must be a String or null for the cast to succeed, content is turned into text with
        // toString, and router becomes the affinity. It is built with a null context.
        Action action = new Action.ActionBuilder()
                .setAction(name)
                .setParameter((String) anchor)
                .setContent(content != null ? content.toString() : null)
                .setAffinity(router)
                .build(null);
        // Null when no factory is registered for the name; the action is built even then.
        return creator != null ? creator.createFragment(action) : null;
    }

    public void registerView(String name, FragmentFactory creator) {
        // Null names or creators are refused with a warning and nothing changes.
        if (name == null || creator == null) {
            Logger.warn("Can not add view: %s with creator: %s", name, creator);
            return;
        }
        // An existing name is replaced with only a debug log, so later registrations win over the
        // built-in table.
        if (views.containsKey(name)) {
            Logger.debug("Overriding view: %s", name);
        }
        views.put(name, creator);

    }

    // Creators for views that are shown as dialogs
    protected void registerCreator(String name, FragmentProvider creator) {
        // Same rules as registerView, applied to the dialog provider table.
        if (name == null || creator == null) {
            Logger.warn("Can not add view: " + name + " with creator: " + creator);
            return;
        }
        if (fragmentCreators.containsKey(name)) {
            Logger.debug("Overriding view: %s", name);
        }
        fragmentCreators.put(name, creator);

    }

    public Set getViewNames() {
        // A fresh set on each call, so changing it does not touch the registry; a name present in
        // both tables appears once, and cell layout names are not included.
        HashSet names = new HashSet();
        names.addAll(views.keySet());
        names.addAll(fragmentCreators.keySet());
        return names;
    }

}
