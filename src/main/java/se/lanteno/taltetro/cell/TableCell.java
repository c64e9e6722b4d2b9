/*
 * Abstract table row that inflates its subclass's layout into itself during construction. It then
 * themes whichever of a title label, a detail label and a disclosure indicator that layout
 * contains. Labels get a theme font and, if the theme defines one, a theme color; the indicator
 * gets a theme image.
 */
package se.lanteno.taltetro.cell;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.IOException;

import app.core.ResourceIds2;
import app.core.Theme;
import app.core.ThemeLoader;

public abstract class TableCell extends RelativeLayout {
    public TableCell(Context context, AttributeSet attrs) {
        super(context, attrs);
        // getLayout() and any applyTheme override run here from the super constructor, before
        // subclass fields are set.
        init(context);
    }

    private void init(Context context)  {
        LayoutInflater.from(context).inflate(getLayout(), this, true);
        applyTheme(ThemeLoader.getTheme(context));
    }

    protected abstract int getLayout();

    protected void applyTheme(Theme theme) {
        TextView label = (TextView) findViewById(ResourceIds2.title);
        // Each part is optional: if the layout lacks this id, that part is simply not styled.
        if(label != null) {
            theme.applyFont(label, "tableText");
            // Replaces the layout's text color only when the theme defines one.
            if(theme.hasColor("tableText"))
                label.setTextColor(theme.getColor("tableText"));
        }

        TextView detail = (TextView) findViewById(ResourceIds2.subtitle);
        if(detail != null) {
            theme.applyFont(detail, "tableDetail");

            if(theme.hasColor("tableDetail"))
                detail.setTextColor(theme.getColor("tableDetail"));
        }

        ImageView ind = (ImageView) findViewById(ResourceIds2.disclosureIndicator);
        if(ind != null) {
            try {
                // On IOException the error is logged and the indicator keeps the image from its
                // layout.
                ind.setImageDrawable(theme.getImageDrawable(getContext(), "disclosureIndicator"));
            } catch (IOException e) {
                Log.e(TAG, "Failed to load disclosure indicator", e);
            }
        }
    }

    private static final String TAG = "a";
}
