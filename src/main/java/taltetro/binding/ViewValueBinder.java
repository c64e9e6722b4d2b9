package taltetro.binding;

import android.content.Context;
import android.view.View;

import app.content.Content;
import app.core.ViewAction;
import app.layout.ToggleLayout;
import se.lanteno.taltetro.Binder;

public class ViewValueBinder implements ViewBinder {

    /**
     * Only ToggleLayout views are accepted; any other view throws. A non-null resolved value
     * toggles the layout once per bind, and its string form is returned.
     */
    @Override public String bind(Context context, Binder binder, View view, ViewAction action, Content input) {
        if(view instanceof ToggleLayout) {
            Object value = BindingResolver.resolveObject(context, action.getSource(), input);
            if(value != null) {
                ((ToggleLayout)view).toggle();
            }
            return value != null ? value.toString() : null;
        } else {
            throw new RuntimeException("Trying to bind using " + getClass().getSimpleName() + " on " + view);
        }
    }

}
