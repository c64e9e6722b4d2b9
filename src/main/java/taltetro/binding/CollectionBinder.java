/*
 * Attaches a popup menu to a MenuHost view. The source's "config" entry, whether a JSON object or
 * a string, becomes the menu configuration, and the source's resolved value becomes the menu name.
 * It returns null in every case, binds nothing without a source, and throws for views that are not
 * MenuHosts.
 */
package taltetro.binding;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.core.ViewAction;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.cell.dynamic.collection.PopupMenuHelper;
import app.layout.MenuHost;
import app.content.Content;

public class CollectionBinder implements ViewBinder {
    @Override
    public String bind(Context appContext, Binder binder, View view, ViewAction binding, Content content) {
        if (!(view instanceof MenuHost)) {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }

        JSONObject source = binding.getSource();
        if (source != null) {
            String menuConfig;
            // A config given as an object is serialized back to JSON text, so the menu helper
            // always receives a string.
            JSONObject config = source.optJSONObject("config");
            if (config != null) {
                menuConfig = config.toString();
            } else {
                menuConfig = source.optString("config");
            }
            String menuName = BindingResolver.resolveText(appContext, source, content);
            PopupMenuHelper menu = new PopupMenuHelper((MenuHost) view, appContext, menuConfig, menuName);
            menu.attachMenu(view);
        }
        return null;
    }
}
