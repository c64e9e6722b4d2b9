/*
 * Binds an ArrowSpinner to a dropdown built from the action's source. The config entry becomes the
 * adapter tag: an object is passed as its JSON text, anything else as its string. The resolved
 * text supplies the adapter's content, and the selection path is resolved to a datasource that a
 * DropdownSelectionBinder attached to the adapter is given.
 */
package se.lanteno.taltetro.binder;

import android.content.Context;
import android.view.View;

import androidx.appcompat.widget.AppCompatSpinner;

import app.core.ViewAction;

import org.json.JSONObject;

import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.cell.dynamic.collection.ArrowSpinner;
import se.lanteno.taltetro.cell.dynamic.collection.DropdownSelectionBinder;
import se.lanteno.taltetro.cell.dynamic.collection.CollectionDropdownAdapter;

import taltetro.binding.BindingResolver;
import taltetro.binding.ViewBinder;

import app.content.Content;

class CollectionViewBinder implements ViewBinder {
  @Override
  public String bind(Context context, Binder binder, View view,
                              ViewAction action, Content scrollable) {
    // Fails fast for any view type other than ArrowSpinner.
    if (!(view instanceof ArrowSpinner)) {
      throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
    }

    JSONObject source = action.getSource();
    // Without a source the spinner is left unbound; the method returns null in both cases.
    if (source != null) {
      JSONObject config = source.optJSONObject("config");
      // optString gives an empty string when config is absent.
      String tag = config == null ? source.optString("config") : config.toString();

      String selectionPath = source.optString("selection");
      Object datasource = BindingResolver.resolveSource(context, selectionPath, scrollable);

      ArrowSpinner spinner = (ArrowSpinner) view;
      CollectionDropdownAdapter adapter = new CollectionDropdownAdapter(context, tag,
          BindingResolver.resolveText(context, source, scrollable), spinner.getArrowColor());
      adapter.addListener(new DropdownSelectionBinder(spinner, datasource));
      spinner.setAdapter(adapter);
    }
    return null;
  }
}
