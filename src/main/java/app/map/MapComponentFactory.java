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
        // Subclassed so measuring can defer to the component. When measure returns a size pair the
        // view is measured again with those specs, and otherwise the first pass stands.
        MapContainer v = new MapContainer(context) {
            @Override
            protected void onMeasure(int widthSpec, int heightSpec) {
                super.onMeasure(widthSpec, heightSpec);
                Pair v = component.measure(this, widthSpec, heightSpec);
                if (v != null) {
                    super.onMeasure((Integer) v.first, (Integer)v.second);
                }
            }
        };
        // Wires the component as renderer and sets the theme before the view is returned, so both
        // are in place before it can be attached.
        component.apply(v, layoutParams, ThemeLoader.getTheme(context));
        return v;
    }
}
