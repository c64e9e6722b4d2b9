/*
 * Applies the base binding to the text field inside a ScrollableEditor instead of to the wrapper,
 * and throws for any other view type.
 */
package taltetro.binding;

import android.content.Context;
import android.view.View;

import se.lanteno.taltetro.Binder;
import app.core.ViewAction;
import app.ui.ScrollableEditor;
import app.content.Content;

public class EditTextBinder extends BaseBinder {

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        if (!(view instanceof ScrollableEditor)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
        }
        return super.bind(context, binder, ((ScrollableEditor) view).getEditText(), binding, content);
    }
}
