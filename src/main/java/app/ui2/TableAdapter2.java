/*
 * Builds and serves the rows of a list that mixes content items, section headers and horizontal
 * marker rows, and filters the content items by text. buildItems turns a ContentList into rows in
 * one of three ways: through RowBuilder when the resolver has a section, through the marker pass
 * when marker configurations are given, or as a flat copy. The caller stores the result with
 * setItems. getItemViewType tells headers (String), markers (Boolean) and other items apart, and
 * getRowView draws the first two. SearchFilter searches the full item list by the keys from
 * setSearchKeys and swaps the visible list that getCount and getItem read.
 */
package app.ui2;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.drawable.GradientDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.core.ViewUtils;

import taltetro.binding.ArgumentResolver;

import se.lanteno.taltetro.view.SectionHeaderView;

import app.content.Content;
import app.content.ContentList;

public abstract class TableAdapter2 extends BaseAdapter implements Filterable {

    private static final String TAG = "i";

    /**
     * Row position of the marker flagged as the boundary, or -1 when the marker pass has not
     * placed one.
     */
    private int boundaryIndex = -1;
    /**
     * items holds every row; visibleItems is what getCount and getItem read, and it equals items
     * until a filter result replaces it.
     */
    private List items = new ArrayList();
    private List visibleItems = new ArrayList();
    /**
     * Marker configuration keyed by the row position of its Boolean marker row, read by
     * getRowView.
     */
    private HashMap markers;

    private GradientDrawable headerGradient = null;
    private Filter filter = null;
    private Set searchKeys = null;
    private ScreenMode mode = ScreenMode.UNKNOWN;

    protected List buildItems(SectionResolver itemContext, ContentList
            contentList, JSONObject boundaryConfig, JSONArray markerConfigs) {
        if (itemContext != null && itemContext.hasSection()) {
            return (new RowBuilder(itemContext, contentList)).buildRows();
        }
        // When boundaryConfig is null, markerConfigs is non-null inside this block, so the length
        // check that follows never runs on null.
        if (boundaryConfig != null || markerConfigs != null) {
            // a single configured marker also acts as the boundary marker
            boolean hasBoundary = boundaryConfig != null || markerConfigs.length() == 1;
            this.boundaryIndex = -1;
            try {
                ArrayList rows = new ArrayList();
                this.markers = new HashMap();
                ArrayList entries = new ArrayList();
                JSONArray configs;
                if (markerConfigs == null) {
                    configs = new JSONArray();
                    configs.put(boundaryConfig);
                    entries.add(new RowEntry(boundaryConfig, true));
                } else {
                    // Copies markerConfigs by reparsing its text so that appending boundaryConfig
                    // leaves the caller's array unchanged. configs keeps the same order as
                    // entries, which lets configIndex pick the matching configuration.
                    configs = new JSONArray(markerConfigs.toString());

                    for (int i = 0; i < configs.length(); ++i) {
                        entries.add(new RowEntry(configs.getJSONObject(i)));
                    }

                    // boundaryConfig is appended after every marker, and its entry is flagged as
                    // the boundary.
                    if (boundaryConfig != null) {
                        configs.put(boundaryConfig);
                        entries.add(new RowEntry(boundaryConfig, true));
                    }

                    if (boundaryConfig == null && configs.length() == 1) {
                        ((RowEntry) entries.get(configs.length() - 1)).marked = true;
                    }
                }

                // Worked example with one marker {key, value "new"} and rows valued new, new, old.
                // The first row sets highlighted and the second leaves it set. At the third row
                // the marker goes in at row position 2, giving [row0, row1, marker, row2]; if it
                // is the boundary, boundaryIndex becomes 2.
                if (contentList != null) {
                    for (int index = 0; index < contentList.size(); ++index) {
                        Content content = contentList.get(index);
                        Iterator iterator = entries.iterator();
                        int configIndex = 0;

                        while (iterator.hasNext()) {
                            RowEntry entry = (RowEntry) iterator.next();
                            // A row equal to the value starts the matching run. Each entry places
                            // at most one marker, because once boundary is set neither check
                            // passes again.
                            if (!entry.boundary && !entry.highlighted
                                    && entry.value.equals(content.getValue(entry.key))) {
                                entry.highlighted = true;
                            }

                            // the marker goes in front of the first row that no longer matches
                            if (!entry.boundary && entry.highlighted
                                    && !entry.value.equals(content.getValue(entry.key))) {
                                if (hasBoundary && entry.marked) {
                                    this.boundaryIndex = rows.size();
                                }

                                this.markers.put(rows.size(), configs.getJSONObject(configIndex));
                                // Boolean true marks a marker row, which getItemViewType reports
                                // as type 1.
                                rows.add(true);
                                entry.boundary = true;
                                entry.highlighted = false;
                            }

                            ++configIndex;
                        }

                        // Each content row is wrapped with its index in contentList and placed
                        // after any marker that precedes it.
                        rows.add(new ItemWrapper(content, index));
                    }
                }

                // If no run of matching rows ended, the boundary marker goes after the last row,
                // for example at position 3 for three rows and no markers.
                if (hasBoundary && this.boundaryIndex == -1) {
                    this.boundaryIndex = rows.size();
                    rows.add(true);
                }

                return rows;
            } catch (JSONException e) {
                Log.e(TAG, "Error in boundary marker configuration", e);
            }
        }

        // Flat copy of the Content objects with no headers or markers; the list is empty when
        // contentList is null.
        ArrayList list = new ArrayList();
        if (contentList != null) {
            for (int i = 0; i < contentList.size(); ++i) {
                list.add(contentList.get(i));
            }
        }

        return list;
    }

    @Override
    public int getCount() {
        return this.visibleItems != null ? this.visibleItems.size() : 0;
    }

    @Override
    public Filter getFilter() {
        if (this.filter == null) {
            this.filter = new TableAdapter2.SearchFilter();
        }

        return this.filter;
    }

    @Override
    public Object getItem(int position) {
        // Returns null when nothing is visible; getItemViewType then reports type 2.
        if (this.visibleItems != null && this.visibleItems.size() > 0) {
            return this.visibleItems.get(position);
        } else {
            return null;
        }
    }

    @Override
    public long getItemId(int position) {
        return (long) position;
    }

    @Override
    public int getItemViewType(int position) {
        Object item = this.getItem(position);
        if (item instanceof String) {
            return 0;
        } else {
            return item instanceof Boolean ? 1 : 2;
        }
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    public View getSectionHeaderView(View view, ViewGroup parent, LayoutInflater
            inflater, Theme theme, String
                                             title) {
        // Theme and gradient are applied only to a freshly inflated header; a recycled view
        // already has them and only gets the new title. The gradient is created once and shared by
        // every header of this adapter.
        if (view == null) {
            view = inflater.inflate(ResourceIds3.resIdSectionHeader, parent, false);
            SectionHeaderView headerView = (SectionHeaderView) view;
            int startColor = theme.getColor("tableSectionHeaderGradientStart");
            int endColor = theme.getColor("tableSectionHeaderGradientEnd");
            if (this.headerGradient == null) {
                this.headerGradient = new GradientDrawable(GradientDrawable.Orientation
                        .TOP_BOTTOM, new int[]{startColor, endColor});
            }

            headerView.applyTheme(theme, this.headerGradient);
        }

        ((SectionHeaderView) view).setTitle(title);
        return view;
    }

    public int getBoundaryIndex() {
        return this.boundaryIndex;
    }

    @Override
    public boolean isEmpty() {
        // While search keys are set and the full list has items, the adapter never reports empty,
        // even when the current filter shows nothing.
        return this.searchKeys != null && this.searchKeys.size() > 0 && this
                .items.size()
                > 0 ? false : super.isEmpty();
    }

    public ScreenMode getMode() {
        return this.mode;
    }

    protected Set getSearchKeys() {
        return this.searchKeys;
    }

    public View getRowView(int position, View convertView, ViewGroup parent, LayoutInflater
            inflater, Theme theme, Context
                                   context) {
        switch (this.getItemViewType(position)) {
            case 0:
                return this.getSectionHeaderView(convertView, parent, inflater, theme,
                        (String) this.getItem(position));
            // Marker rows whose configuration has "type" or "theme" get a freshly built container
            // of lines; the others use the plain marker layout.
            case 1:
                JSONObject markerConfig = (JSONObject) this.markers.get(position);
                String colorKey = "tableMarker";
                if (markerConfig != null && (markerConfig.has("type") || markerConfig.has(
                        "theme"))) {
                    // Any type other than "dash", including a missing one, draws solid lines.
                    boolean solid = !"dash".equals(markerConfig.optString("type"));
                    LinearLayout container = (LinearLayout) inflater.inflate(
                            ResourceIds3.resIdMarkerLines, parent, false);
                    JSONObject themeConfig = markerConfig.optJSONObject("theme");
                    int lineCount;
                    if (themeConfig != null) {
                        colorKey = themeConfig.optString("color", colorKey);
                        // The color key defaults to "tableMarker" and the line count to 1.
                        lineCount = themeConfig.optInt("numberOfLines", 1);
                    } else {
                        lineCount = 1;
                    }

                    // Every line is full width and 1.5 dp tall, and lines after the first get a 1
                    // dp top margin, so two lines take 1.5 + 1 + 1.5 = 4 dp.
                    ViewGroup.LayoutParams firstParams = new ViewGroup.LayoutParams(-1, ViewUtils.dpToPx(
                            context, 1.5D));
                    ViewGroup.MarginLayoutParams lineParams = new LinearLayout
                            .LayoutParams(-1, ViewUtils.dpToPx(context, 1.5D));
                    lineParams.setMargins(0, ViewUtils.dpToPxRounded(context, 1), 0, 0);

                    for (int i = 0; i < lineCount; ++i) {
                        TableAdapter2.MarkerView line = new TableAdapter2
                                .MarkerView(context);
                        line.configure(theme.getColor(colorKey), solid);
                        if (i > 0) {
                            container.addView(line, lineParams);
                        } else {
                            container.addView(line, firstParams);
                        }
                    }

                    return container;
                } else if (convertView != null && !(convertView instanceof LinearLayout)) {
                    return convertView;
                } else {
                    convertView = inflater.inflate(ResourceIds3.resIdMarker, parent, false);
                    theme.applyBackground(context, convertView, "tableMarker");
                    return convertView;
                }
            default:
                // Items other than headers and markers get no view here.
                return null;
        }
    }

    /**
     * Both lists share one object, so any earlier filter result is dropped.
     */
    public void setItems(List items) {
        this.items = items;
        this.visibleItems = items;
    }

    public void setMode(ScreenMode mode) {
        if (mode == null) {
            mode = ScreenMode.UNKNOWN;
        }

        this.mode = mode;
    }

    /**
     * A null or empty array clears the keys, which turns filtering off; keys that cannot be read
     * as strings are logged and skipped.
     */
    protected void setSearchKeys(JSONArray keys) {
        if (keys != null && keys.length() > 0) {
            this.searchKeys = new HashSet();

            for (int i = 0; i < keys.length(); ++i) {
                try {
                    this.searchKeys.add(keys.getString(i));
                } catch (JSONException e) {
                    Log.e(TAG, "Could not parse search key", e);
                }
            }
        } else {
            this.searchKeys = null;
        }

    }

    /**
     * Draws one horizontal line through its vertical centre across its full width, solid or
     * dashed.
     */
    private class MarkerView extends View {

        private Paint paint;
        private Path path;
        private boolean dashed;
        private PathEffect dashEffect;

        MarkerView(Context context) {
            super(context);
            this.initPaint();
        }

        private void initPaint() {
            this.paint = new Paint();
            this.paint.setStyle(Paint.Style.STROKE);
            this.path = new Path();
        }

        /**
         * Dashes are 4 dp long with 4 dp gaps; the dash effect is built on every call but applied
         * in onDraw only for dashed lines.
         */
        public void configure(int color, boolean solid) {
            this.dashed = solid;
            Integer dashLength = Integer.valueOf(ViewUtils.dpToPxRounded(this.getContext(), 4));
            this.dashEffect = new DashPathEffect(
                    new float[]{
                            dashLength.floatValue(),
                            dashLength.floatValue()
                    }, 0.0F);
            this.paint.setColor(color);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            Integer height = Integer.valueOf(this.getMeasuredHeight());
            Integer width = Integer.valueOf(this.getMeasuredWidth());
            this.paint.setStrokeWidth(1.5F * height.floatValue());
            // the flag holds true for a solid line, so the dash effect is used when it is false
            if (!this.dashed) {
                this.paint.setPathEffect(this.dashEffect);
            }

            // The path is reset on each draw so the line is rebuilt for the current size.
            this.path.reset();
            this.path.moveTo(0.0F, 0.5F * height.floatValue());
            this.path.lineTo(width.floatValue(), 0.5F * height.floatValue());
            canvas.drawPath(this.path, this.paint);
        }
    }

    /**
     * Filtering keeps only Content items from the full list, so non-Content rows such as headers
     * and markers are left out of the result.
     */
    private class SearchFilter extends Filter {

        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            FilterResults results = new FilterResults();
            Set keys = TableAdapter2.this.getSearchKeys();
            // An empty query or no search keys returns the full list unchanged.
            if (constraint != null && constraint.length() != 0 && keys != null && keys.size() >= 1) {
                // Matching is a case-insensitive substring test; for the query "Ab", a value "lab"
                // matches. The break adds each item at most once, even when several keys match.
                String query = constraint.toString().toLowerCase();
                ArrayList matches = new ArrayList();

                for (Object item : TableAdapter2.this.items) {
                    if (item instanceof Content) {
                        Content content = (Content) item;
                        for (String key : (Set<String>) keys) {
                            String value = ArgumentResolver.resolveArgument(null, content, key);
                            if (!TextUtils.isEmpty(value) && value.toLowerCase().contains(query)) {
                                matches.add(content);
                                break;
                            }
                        }
                    }
                }

                results.values = matches;
                results.count = matches.size();
            } else {
                results.values = TableAdapter2.this.items;
                results.count = TableAdapter2.this.items.size();
            }

            return results;
        }

        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {
            TableAdapter2.this.visibleItems = (List) results.values;
            // An empty result invalidates the data set instead of reporting a change.
            if (results.count > 0) {
                TableAdapter2.this.notifyDataSetChanged();
            } else {
                TableAdapter2.this.notifyDataSetInvalidated();
            }

        }
    }

    /**
     * Per-configuration state during the marker pass: highlighted while rows match the value,
     * boundary once its marker has been placed, and marked when its marker position becomes
     * boundaryIndex.
     */
    private class RowEntry {

        private boolean boundary;
        private boolean highlighted;
        private boolean marked;
        private String key;
        private String value;

        RowEntry(JSONObject config) throws JSONException {
            this.readFields(config);
            this.marked = false;
        }

        RowEntry(JSONObject config, boolean marked) throws JSONException {
            this.readFields(config);
            this.marked = marked;
        }

        /**
         * getString throws when "key" or "value" is missing, which ends the marker pass in
         * buildItems.
         */
        private void readFields(JSONObject config) throws JSONException {
            this.highlighted = false;
            this.boundary = false;
            this.key = config.getString("key");
            this.value = config.getString("value");
        }
    }
}
