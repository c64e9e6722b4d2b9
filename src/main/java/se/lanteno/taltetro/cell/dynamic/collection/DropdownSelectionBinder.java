/*
 * Moves a spinner's selection to the item that equals a preset value whenever the dropdown's items
 * change. The preset may be a JSONObject, a Content or a JSON string. Any other type, or a value
 * that fails to convert, leaves no selection, and updates then do nothing.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import androidx.appcompat.widget.AppCompatSpinner;

import org.json.JSONException;
import org.json.JSONObject;

import org.skyscreamer.jsonassert.JSONCompare;
import org.skyscreamer.jsonassert.JSONCompareMode;

import app.logging.Logger;

import app.content.Content;
import app.content.ContentList;

public class DropdownSelectionBinder implements CollectionDropdownAdapter.DataListener {

    private final AppCompatSpinner spinner;
    private JSONObject selection = null;

    public DropdownSelectionBinder(AppCompatSpinner spinner, Object select) {
        this.spinner = spinner;

        if (select instanceof JSONObject) {
            this.selection = (JSONObject) select;
        } else if (select instanceof Content) {
            try {
                JSONObject selection = ((Content) select).toJson();
                this.selection = selection;
            } catch (JSONException e) {
                Logger.warn("Could not resolve dropdown selection as JSON.");
            }
        } else if (select instanceof String) {
            try {
                JSONObject selection = new JSONObject((String)select);
                this.selection = selection;
            } catch (JSONException e) {
                Logger.warn("Could not resolve dropdown selection as JSON.");
            }
        }
    }

    @Override
    public void onItemsChanged(ContentList items) {
        if (this.selection == null) {
            return;
        }

        if (items != null) {
            int position = 0;
            // NON_EXTENSIBLE requires the item to have exactly the selection's fields, though
            // array order may differ. With no match the spinner falls back to position 0, and an
            // item whose JSON fails is logged and skipped.
            for (int i = 0; i < items.size(); i++) {
                try {
                    if (JSONCompare.compareJSON(items.get(i).toJson(), this.selection, JSONCompareMode.NON_EXTENSIBLE).passed()) {
                        position = i;
                        break;
                    }
                } catch (JSONException ex) {
                    Logger.warn("Could not select item: " + this.selection.toString());
                }
            }
            this.spinner.setSelection(position);
        }
    }
}
