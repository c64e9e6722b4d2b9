package taltetro.binding;

import android.content.Context;
import android.view.View;

import org.json.JSONObject;

import app.content.Content;
import app.core.ViewAction;
import se.lanteno.taltetro.Binder;
import se.lanteno.taltetro.cell.dynamic.collection.DynamicCollectionView;

/**
 * Gives a collection view its content, the resolved text, and its "config" from the source, which
 * may be an object or a string. Returns the content.
 */
public class DynamicCollectionViewBinder implements ViewBinder {

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        if (!(view instanceof DynamicCollectionView)) {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }
        JSONObject source = binding.getSource();
        // A null source leaves the view untouched.
        if (source == null) {
            return null;
        }
        DynamicCollectionView collectionView = (DynamicCollectionView) view;
        String value = BindingResolver.resolveText(context, source, content);
        // The content is set first, because setConfig starts the load.
        collectionView.setContent(value);
        JSONObject config = source.optJSONObject("config");
        collectionView.setConfig(config != null ? config.toString() : source.optString("config", null));
        return value;
    }
}
