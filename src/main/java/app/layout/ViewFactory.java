/*
 * Three steps a container factory supplies to ViewBuilder: parse the JSON config, create the
 * container view for it, and create layout params for each child.
 */
package app.layout;

import android.content.Context;
import android.view.ViewGroup;

import org.json.JSONObject;

import app.cells.CellConfigException;

public interface ViewFactory {

    SubviewContainerConfig createAttributes(Context context, JSONObject config) throws CellConfigException;

    ViewGroup createView(Context context, SubviewContainerConfig config) throws CellConfigException;

    MarginLayoutFactory createLayoutFactory(Context context, JSONObject config);

}
