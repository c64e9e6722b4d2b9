/*
 * A borderless spinner whose size is set by a cell layout host, and whose dropdown adapter is
 * refreshed when the spinner leaves its window. Measuring runs twice when the host returns a size:
 * first the normal pass, then a second pass with the host's specs.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import android.content.Context;
import android.util.Pair;
import android.widget.SpinnerAdapter;

import androidx.appcompat.widget.AppCompatSpinner;

import app.cells.LayoutConfig;

public class ArrowSpinner extends AppCompatSpinner {
    private final LayoutConfig cellHost;
    private int arrowColor;

    public ArrowSpinner(Context context, LayoutConfig host) {
        super(context);

        setBackground(null);

        this.cellHost = host;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        // Only a CollectionDropdownAdapter is refreshed on detach; other adapter types are left
        // untouched.
        SpinnerAdapter adapter = getAdapter();
        if (adapter instanceof CollectionDropdownAdapter) {
            ((CollectionDropdownAdapter) adapter).refresh();
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The normal pass runs before the host is asked. A non-null pair from the host supplies
        // the width and height specs for a second pass.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        Pair<Integer, Integer> size = cellHost.measure(this, widthMeasureSpec, heightMeasureSpec);
        if (size != null) {
            super.onMeasure(size.first, size.second);
        }
    }

    public int getArrowColor() {
        return arrowColor;
    }

    public void setArrowColor(int color) {
        this.arrowColor = color;
    }

}
