/*
 * Builds a map cell: a MapComponent made from the cell's JSON, and a MapContainer whose measuring
 * defers to the component. The component is applied to the container with the app theme before the
 * container is returned.
 */
package app.map;

import app.cells.CellManager;
import app.cells.ViewFactory;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import app.core.ThemeLoader;

import org.json.JSONObject;

public class MapComponentFactory implements ViewFactory {
    @Override
    public View create(CellManager cellManager, Context context, final JSONObject cellArgument, ViewGroup parent, ViewGroup.LayoutParams layoutParams, int index) {
        final MapComponent component = new MapComponent(context, cellArgument);
        MapContainer container = new MapContainer(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                // The first measure always runs; specs returned by the component trigger a second
                // pass with those values, and null keeps the first result.
                super.onMeasure(widthSpec, heightSpec);
                Pair measureSpecs = component.measure(this, widthSpec, heightSpec);
                if (measureSpecs != null) {
                    super.onMeasure((Integer) measureSpecs.first, (Integer)measureSpecs.second);
                }
            }
        };
        component.apply(container, layoutParams, ThemeLoader.getTheme(context));
        return container;
    }
}
