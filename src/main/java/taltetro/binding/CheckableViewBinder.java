package taltetro.binding;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.Checkable;

import app.content.Content;
import app.core.ViewAction;
import app.ui.Groupable;
import se.lanteno.taltetro.Binder;

/**
 * Checks a checkbox, switch or radio button from the resolved text and returns that text. A
 * grouped radio button is checked when the text equals its tag; any other checkable when the text
 * is not empty, "false" or "null". Any other view makes the cast throw.
 */
public class CheckableViewBinder implements ViewBinder {

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        String value = BindingResolver.resolveText(context, binding.getSource(), content);
        boolean checked;
        if (view instanceof Groupable) {
            checked = value != null && value.equals(view.getTag());
        } else {
            checked = !(TextUtils.isEmpty(value) || "false".equals(value) || "null".equals(value));
        }
        ((Checkable) view).setChecked(checked);
        return value;
    }
}
