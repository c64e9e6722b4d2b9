/*
 * Handles "checked" on any Checkable view by mapping the resolved text through isTrue; every other
 * property or view goes to DefaultViewHandler.
 */
package handler;

import android.view.View;
import android.widget.Checkable;

import org.json.JSONObject;

import app.content.Content;
import taltetro.binding.BindingResolver;

/**
 * Checkboxes, switches and radio buttons also take "checked".
 */
public class CheckableViewHandler extends DefaultViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        if (view instanceof Checkable && "checked".equals(property)) {
            String value = BindingResolver.resolveText(view.getContext(), source, content);
            // A source that resolves to null leaves the checked state as it was.
            if (value != null) {
                ((Checkable) view).setChecked(isTrue(value));
            }
        } else {
            super.handle(view, property, source, content);
        }
    }
}
