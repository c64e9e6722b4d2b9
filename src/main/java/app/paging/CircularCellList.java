/*
 * Wraps a DynamicCollection and rebuilds a padded copy of its items each time the collection
 * reports a change, then tells its CellListChangeListener. Views, binding, config and click
 * actions come from the collection. The padded list supplies the positions and the count that the
 * pager sees. Because pager positions are offset from the collection's own indices, getCell shifts
 * a position back before asking for an action.
 */
package app.paging;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import app.content.Content;
import app.content.ContentList;
import app.core.ResourceIds;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.cell.dynamic.collection.ChangeListener;
import se.lanteno.taltetro.cell.dynamic.collection.DynamicCollection;

import org.json.JSONObject;

public class CircularCellList implements ChangeListener {
    private final CellListChangeListener listener;
    private final DynamicCollection cellModel;
    private final List items = new ArrayList();

    public CircularCellList(CellListChangeListener listener, Context context, String args, String collection) {
        this.listener = listener;
        this.cellModel = new DynamicCollection(this, context, args, collection);
    }

    // With more than one page, the last page is copied to the front and the first page to the end
    @Override
    public void onChanged() {
        // For example, pages A, B, C become C, A, B, C, A, a count of five. A single page stays as
        // one item, and an empty collection leaves the list empty.
        items.clear();
        if (cellModel.getItems().size() > 1) {
            int pageSize = cellModel.getItems().size();
            ContentList pages = cellModel.getItems();
            items.add(pages.get(pageSize - 1));
            for (int c = 0; c < pageSize; c++) {
                items.add(pages.get(c));
            }
            items.add(pages.get(0));
        } else if (cellModel.getItems().size() == 1) {
            items.add(cellModel.getItems().get(0));
        }

        // The listener is told about every change, including one that leaves the list empty.
        listener.onDataChanged();
    }

    public void bindCell(View v, Content item) {
        cellModel.bindView(v, item);
    }
    public JSONObject getJsonData() {
        return cellModel.getConfig();
    }
    public int getCount() {
        return items.size();
    }

    // Positions are shifted by one because of the leading copy
    public Action getCell(int i) {
        // A lone page has no leading copy, so its position is used as it is.
        if (getCount() == 1) {
            return cellModel.getItemAction(i);
        }
        // With pages A, B, C, position 1 (A) maps to index 0 and position 3 (C) maps to index 2.
        return cellModel.getItemAction(i - 1);
    }

    public List getCells() {
        return items;
    }

    public View createView(Content item, String style, ViewGroup parent) {
        return cellModel.createCellView(item, style, parent, ResourceIds.pagingCell);
    }
    public interface CellListChangeListener {
        void onDataChanged();
    }
}
