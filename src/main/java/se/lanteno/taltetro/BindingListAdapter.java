/*
 * Shows a binder's bindings as list rows, one per binding whose source resolves to text. The
 * constructor removes the other bindings from the binder's own list, and getCount, getItem and
 * getView read that list directly. Each row shows the resolved text and alternates between two
 * theme backgrounds. A row shows a disclosure icon only when ActionRegistry can handle its action.
 * A click builds an Action from the binding's template and executes it.
 */
package se.lanteno.taltetro;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.Iterator;
import java.util.List;

import app.core.ViewAction;
import app.core.LayoutIds;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewIds;
import app.core.ViewUtils;

import taltetro.binding.BindingResolver;

import app.content.Content;

/**
 * Adapter that forms the table rows by binding values and icons
 * from the supplied binder.
 */

public class BindingListAdapter extends BaseAdapter implements AdapterView.OnItemClickListener {

    private static final String LOG_TAG = "b";

    private final Context context;
    private final Binder binder;

    private final Content bindingContext;

    private final LayoutInflater inflater;
    private final Theme theme;

    private String textKey = "tableText";
    private String backgroundKey = "tableBackground";
    private String altBackgroundKey = "tableBackgroundAlt";


    public BindingListAdapter(Context context, Binder binder, Content bindingContext) {
        this.context = context;
        this.binder = binder;
        this.bindingContext = bindingContext;
        this.theme = ThemeLoader.getTheme(context);
        List<ViewAction> bindings = binder.getBindings();

        // Drop bindings that resolve to no text
        for (Iterator i = bindings.iterator(); i.hasNext();) {
            ViewAction binding = (ViewAction) i.next();

            String value =  BindingResolver.resolveText(context, binding.getSource(), bindingContext);

            if (value == null || value.length() == 0)
                i.remove();
        }

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Runs only when a row is first inflated, so a text key set later through setTextKey affects
     * only rows inflated after the change.
     */
    private void applyTheme(final Theme theme, final View view) {
        final ViewHolder holder = (ViewHolder) view.getTag();

        if (holder.titleView != null) {
            theme.applyFont(holder.titleView, textKey);

            if (theme.hasColor(textKey))
                holder.titleView.setTextColor(theme.getColor(textKey));
        }


        if (holder.iconView != null) {
            try {
                final Drawable icon = theme.getImageDrawable(context, "disclosureIndicator");
                holder.iconView.setImageDrawable(icon);
            } catch (IOException e) {
                Log.e(LOG_TAG, "Failed to load disclosure indicator", e);
            }
        }
    }

    @Override
    public ViewAction getItem(int position) {
        return binder.getBindings().get(position);
    }

    @Override
    public long getItemId(int position)  {
        return position;
    }

    public void setBackgroundKey(String backgroundKey) {
        this.backgroundKey = backgroundKey;
    }


    public void setAltBackgroundKey(String altBackgroundKey) {
        this.altBackgroundKey = altBackgroundKey;
    }

    public void setTextKey(String textKey) {
        this.textKey = textKey;
    }

    @Override
    public int getCount() {
        return binder.getBindings().size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Recycled rows reuse the holder stored as the view's tag and skip theming.
        if (convertView == null) {
            convertView = inflater.inflate(LayoutIds.tableRow, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
            applyTheme(theme, convertView);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        ViewAction binding = getItem(position);
        final String text = BindingResolver.resolveText(context, binding.getSource(), bindingContext);
        holder.titleView.setText(text);

        // Background color
        int padding = ViewUtils.scaleForDensity( context.getResources(),45);
        // Even positions use the main key and odd ones the alternate, e.g. with the defaults row 0
        // gets tableBackground and row 1 tableBackgroundAlt; both keys are read on every call, so
        // setter changes apply to recycled rows.
        String backgroundKey = position % 2 == 0 ? this.backgroundKey : this.altBackgroundKey;

        // The density-scaled 45 is passed as the height for the pressable background.
        theme.applyPressableBackgroundForHeight(context, convertView, backgroundKey, padding);

        if (holder.iconView != null) {
            // The disclosure icon is shown exactly when isEnabled is true for the row.
            final int visibility = isEnabled(position) ? View.VISIBLE : View.GONE;
            holder.iconView.setVisibility(visibility);
        }



        return convertView;
    }

    @Override
    public boolean isEnabled(int position) {
        final ViewAction item = getItem(position);
        // A row is enabled only if its action, resolved against the binding context, is accepted
        // by ActionRegistry.handleUrl; a null action gives false.
        if (item.getAction() != null) {

            String action = BindingResolver.resolveText(context, item.getAction(), bindingContext);


            return ActionRegistry.getInstance().handleUrl(context, action );
        } else {
            return false;
        }
    }

    @Override
    public void onItemClick(final AdapterView parent, final View view, final int position, final long id) {
        // The adapter must also be set as the list's item click listener for this to run; the
        // template is resolved against the same binding context as the row text.
        Action action = new Action.ActionBuilder()
                .applyTemplate(context, getItem(position), bindingContext)
                .build(context);

        action.execute(context);
    }

    /**
     * Caches the title and icon views found in a row so recycled rows need no lookups.
     */
    private class ViewHolder{
        protected final TextView titleView;
        protected final ImageView iconView;

        ViewHolder(View view) {
            titleView = (TextView) view.findViewById(ViewIds.title);
            iconView = (ImageView) view.findViewById(ViewIds.disclosureIndicator);
        }
    }
}
