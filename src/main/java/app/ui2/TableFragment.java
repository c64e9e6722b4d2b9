/*
 * Shows a table screen. onCreateView inflates the table layout into the superclass's content
 * container, optionally adds a column header row and runs page bindings from the page config, then
 * fills the list. reloadList builds a new TableViewAdapter over the current items; it keeps the
 * scroll position, wires the click listeners and scopes the adapter's event subscriptions, and it
 * runs again whenever messages change. Insets go to the header container when one exists,
 * otherwise to the list.
 */
package app.ui2;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewStyler;
import app.event.bus.ScopedStartable;
import app.util.ViewUtils;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.Binder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fragment for displaying table-like content.
 */
public class TableFragment extends SearchableListFragment {
    private static final String TAG = "d1";

    private Theme styler;
    private ListView listView;
    private FrameLayout headerContainer;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        View transformView = inflater.inflate(ResourceIds3.fragmentTable,(ViewGroup) view.findViewById(ResourceIds2.contentContainer), true);
        styler = ThemeLoader.getTheme(getContext());
        listView = (ListView) transformView.findViewById(android.R.id.list);

        // A config without "layout" throws here, which also skips the page bindings; the error is
        // only logged.
        if (getPageConfig() != null) {
            try {
                JSONObject config = getPageConfig();
                JSONObject layout = config.getJSONObject("layout");
                if (layout.optBoolean("showheaders", false)) {
                    headerContainer = (FrameLayout) transformView.findViewById(ResourceIds2.headerContainer);
                    headerContainer.addView(createHeaderRow(layout.getJSONArray("columns")));
                }
                // run bindings
                if (config.has("bindings")) {
                    Binder binder = new Binder(config.getJSONArray("bindings"));
                    binder.setMode(getPageType());
                    binder.bind(getContext(), transformView, getContentObject());
                }
            } catch (JSONException e) {
                Log.e(TAG, "Could not parse configuration", e);
            }
        }

        // attachListView depends on headerContainer, so it runs after the header row is built.
        attachListView();
        reloadList();

        return setupContainer(view);
    }

    /**
     * Re-applies the inset to whichever view carries it: the header container if present,
     * otherwise the list.
     */
    @Override
    protected void onTopInsetChanged() {
        attachListView();
    }

    @Override
    public void onMessagesChanged(String section) {
        super.onMessagesChanged(section);
        reloadList();
    }

    @Override
    protected AbsListView getListView() {
        return listView;
    }

    private void attachListView() {
        if (headerContainer != null) {
            applyInset(headerContainer);
        } else {
            applyInset(listView);
        }
    }

    /**
     * A width ending in % becomes a layout weight over zero width; for example, "25%" gives weight
     * 25. A width ending in px is taken as dp and converted, so "48px" gives dpToPxRounded(48).
     * Anything else gets a zero-size cell and an error log. A malformed number throws up to
     * createHeaderRow.
     */
    private View createHeaderCell(String title, String width, String style) {
        TextView header = new TextView(getContext());
        header.setText(title);
        header.setMaxLines(1);
        header.setGravity(Gravity.CENTER_VERTICAL);
        styler.applyFont(header, style);
        if (styler.hasColor("tableHeaderText")) {
            header.setTextColor(styler.getColor("tableHeaderText"));
        }

        LinearLayout.LayoutParams params;
        if (width.endsWith("%")) {
            width = width.substring(0, width.length() - 1);
            params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, Float.parseFloat(width));
        } else if (width.endsWith("px")) {
            width = width.substring(0, width.length() - 2);
            params = new LinearLayout.LayoutParams(app.core.ViewUtils.dpToPxRounded(getContext(), Integer.parseInt(width)), ViewGroup.LayoutParams.MATCH_PARENT, 0.0f);
        } else {
            params = new LinearLayout.LayoutParams(0, 0);
            Log.e(TAG, "Can not create cell " + title + " " + width);
        }
        header.setLayoutParams(params);
        return header;
    }

    /**
     * Builds a 32 dp row with one header cell per column. Any failure stops adding cells, but the
     * columns already added stay and the row is still returned.
     */
    private View createHeaderRow(JSONArray columns) {

        LinearLayout headers = new LinearLayout(getContext());
        styler.applyBackgroundForHeight(getContext(), headers,"tableHeader", app.core.ViewUtils.dpToPxRounded(getContext(), 32));
        FrameLayout.LayoutParams rowParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, app.core.ViewUtils.dpToPxRounded(getContext(), 32));
        headers.setLayoutParams(rowParams);
        try {
            for (int i = 0; i < columns.length(); i++) {
                JSONObject column = columns.getJSONObject(i);
                headers.addView(createHeaderCell(column.getString("title"), column.getString("width"), "tableHeaderText"));
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to parse column configuration", e);
        }
        return headers;
    }

    /**
     * The previous adapter is reset first, so its trigger subscriptions end before it is replaced.
     * Scroll state is saved before setAdapter and restored after it, so the scroll position
     * carries over to the new adapter. The click listeners use the plain adapter while the list
     * holds the possibly animated wrapper. A boundary index of -1 means no scroll, and setScope
     * runs last, once the new adapter is installed.
     */
    private void reloadList() {
        if (listView.getAdapter() instanceof ScopedStartable) {
            ((ScopedStartable) listView.getAdapter()).reset();
        }
        // Save the scroll position
        Parcelable parcelable = listView.onSaveInstanceState();
        TableViewAdapter adapter = new TableViewAdapter(getContext(), getPageConfig(), getContentObject(), this.getItems());
        listView.setAdapter(ViewUtils.withAnimation(adapter,  resolveText("animation"), listView));
        bindFilter(listView);
        listView.onRestoreInstanceState(parcelable);
        listView.setOnItemClickListener(adapter);
        listView.setOnItemLongClickListener(adapter);
        int position = adapter.getBoundaryIndex();
        if (position != -1) {
            app.core.ViewUtils.scrollToPosition(listView, position);
        }

        ViewStyler.applyListDivider(getContext(), getImageLoader(), listView);

        if (listView.getAdapter() instanceof ScopedStartable) {
            ((ScopedStartable) listView.getAdapter()).setScope(getContentObject());
        }
    }

    /**
     * Registers this fragment for the DETAIL router and attaches the action to each new instance.
     */
    public static class Factory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public TableFragment createFragment(Action action) {
            return (TableFragment) PageFragment.attachAction(new TableFragment(), action);
        }
    }
}
