package taltetro.binding;

import android.content.Context;
import android.view.View;

import org.json.JSONException;
import org.json.JSONObject;

import app.content.Content;
import app.core.ViewAction;
import app.input.ScannerView;
import app.logging.Logger;
import se.lanteno.taltetro.Binder;

/**
 * Gives a scanner its barcode filter, the resolved text as a JSON object, and returns that text.
 * Text that is not a JSON object is logged and leaves the filter unchanged.
 */
public class ScannerViewBinder implements ViewBinder {

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        if (!(view instanceof ScannerView)) {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }
        String value = BindingResolver.resolveText(context, binding.getSource(), content);
        if (value != null) {
            try {
                ((ScannerView) view).setConfig(new JSONObject(value));
            } catch (JSONException e) {
                Logger.warn("Not a scanner config: " + value);
            }
        }
        return value;
    }
}
