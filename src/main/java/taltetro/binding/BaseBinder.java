package taltetro.binding;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import app.content.Content;
import app.core.ViewAction;
import se.lanteno.taltetro.Binder;

/**
 * Sets a TextView's text to the resolved source and returns that text. Any other view makes the
 * cast throw.
 */
public class BaseBinder implements ViewBinder {

    @Override
    public String bind(Context context, Binder binder, View view, ViewAction binding, Content content) {
        String text = BindingResolver.resolveText(context, binding.getSource(), content);
        ((TextView) view).setText(text);
        return text;
    }
}
