package taltetro.binding;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.cells.CellHost;
import app.content.Content;
import app.content.ContentList;
import app.core.ViewAction;
import app.logging.Logger;
import se.lanteno.taltetro.Binder;

/**
 * Binds a cell host such as a map: a resolved list becomes its position list, and text of the form
 * "lat,lon" its single position. The source's "config", an object or a string, is set last and
 * shows the result.
 */
public class CellHostBinder implements ViewBinder {

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        if (!(view instanceof CellHost)) {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }
        JSONObject source = binding.getSource();
        // A null source leaves the view untouched.
        if (source == null) {
            return null;
        }
        CellHost host = (CellHost) view;
        Object value = BindingResolver.resolveObject(context, source, content);
        if (value instanceof ContentList) {
            host.setPositionList((ContentList) value);
        } else if (value != null && value.toString().contains(",")) {
            String position = value.toString();
            int comma = position.indexOf(",");
            try {
                host.setOffset(Double.parseDouble(position.substring(0, comma).trim()),
                        Double.parseDouble(position.substring(comma + 1).trim()));
            } catch (NumberFormatException e) {
                Logger.warn("Not a position: " + position);
            }
        }
        JSONObject config = source.optJSONObject("config");
        String configText = config != null ? config.toString() : source.optString("config", null);
        if (configText != null) {
            host.setConfig(configText);
        }
        return value != null ? value.toString() : null;
    }
}
