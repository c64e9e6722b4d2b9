/*
 * Binds a list of ContactEntry objects to two-line platform list rows, with the value as title and
 * the type label as detail. The constructor reads the theme and the preferred list item height
 * once. getView then reuses rows through a ViewHolder kept in the view tag and applies an
 * alternating pressable background sized to that height.
 */
package app.contacts;

import android.content.Context;
import android.content.res.TypedArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

import app.core.Theme;
import app.core.ThemeLoader;

public class ContactAdapter extends BaseAdapter {

    private final LayoutInflater inflater;

    private final Theme style;

    /**
     * Preferred row height in pixels from the current theme, or -1 when the attribute has no
     * value.
     */
    private final int itemHeight;

    private List items;
    private Context context;

    public ContactAdapter(Context context, List items) {
        inflater = LayoutInflater.from(context);
        this.items = items;
        this.context = context;

        style = ThemeLoader.getTheme(context);
        TypedArray listStyle = context.obtainStyledAttributes(new int[]{
                android.R.attr.listPreferredItemHeight
        });
        itemHeight = listStyle.getDimensionPixelSize(0, -1);
        listStyle.recycle();
    }

    @Override
    public ContactEntry getItem(int position) {
        // Each element must be a ContactEntry, or this cast throws ClassCastException.
        return (ContactEntry) this.items.get(position);
    }

    @Override
    public int getCount() {
        // A null list is shown as empty rather than failing.
        return this.items != null ? this.items.size() : 0;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;

        if (view == null) {
            view = inflater.inflate(android.R.layout.simple_list_item_2, parent, false);
            // Only newly inflated rows get a holder, so fonts and colors are set once per row view
            // rather than on every bind.
            view.setTag(new ViewHolder(view));
        }

        // Even positions use tableBackground and odd ones tableBackgroundAlt (0, 2, 4 against 1,
        // 3). This runs on every bind because a reused row may come from the other parity.
        String backgroundStyleName = position % 2 == 0 ? "tableBackground" : "tableBackgroundAlt";
        style.applyPressableBackgroundForHeight(context, view, backgroundStyleName, itemHeight);

        ViewHolder holder = (ViewHolder) view.getTag();
        ContactEntry item = getItem(position);
        holder.titleView.setText(item.getValue());
        holder.detailView.setText(item.getLabel(context));
        return view;
    }

    private class ViewHolder {

        private final TextView titleView;
        private final TextView detailView;

        ViewHolder(View view) {
            titleView = (TextView) view.findViewById(android.R.id.text1);
            detailView = (TextView) view.findViewById(android.R.id.text2);

            applyColors();
        }

        private void applyColors() {
            style.applyFont(titleView, "tableText");
            if (style.hasColor("tableText")) {
                titleView.setTextColor(style.getColor("tableText"));
            }
            style.applyFont(detailView, "tableDetail");
            if (style.hasColor("tableDetail")) {
                detailView.setTextColor(style.getColor("tableDetail"));
            }
        }
    }
}
