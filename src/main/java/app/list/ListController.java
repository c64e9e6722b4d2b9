/*
 * Contract that CellBinder and ListAdapter2 call to get the list's JSON config, context, content
 * source and action handler. It also extends Filterable.
 */
package app.list;

import android.content.Context;
import android.widget.Filterable;

import app.core.ScreenMode;

import app.content.ContentList;

import org.json.JSONObject;

public interface ListController extends Filterable {

    /**
     * Return the shared json config of the list.
     */
    JSONObject getListConfig();

    ContentList getContentSource();

    ScreenMode getActionHandler();

    Context getContext();

    int getViewType();

    JSONObject getItem(int i);
}
