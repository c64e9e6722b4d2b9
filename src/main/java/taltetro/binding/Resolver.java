package taltetro.binding;

import android.content.Context;

import java.util.Set;

import org.json.JSONObject;

import app.content.Content;

/**
 * One binding source type, registered with BindingResolver under its type() name.
 */
public interface Resolver {

    String type();

    Set getDependencies(BindingResolver resolver, JSONObject source, Content content, String key);

    Object evaluate(Context context, BindingResolver resolver, JSONObject source, Content content, String key);
}
