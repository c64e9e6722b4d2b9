/*
 * Contract for building a view from a JSON view config inside a container, given the cell manager,
 * layout params and a level value.
 */
package app.cells;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import org.json.JSONObject;

public interface ViewFactory {
    View create(CellManager cellManager, Context context, JSONObject viewConfig, ViewGroup container, ViewGroup.LayoutParams layout, int level) throws CellConfigException;
}
