package taltetro.binding;

import android.content.Context;
import android.view.View;

import se.lanteno.taltetro.Binder;
import app.core.ViewAction;
import app.layout.AnimatedFrameLayout;
import app.content.Content;

// Moves the layout to the state named after the resolved value followed by "subviews"
public class SubviewsBinder implements ViewBinder {
    @Override
    public String bind(Context appContext, Binder binder, View view, ViewAction binding, Content content) {
        // A value of "list" moves the layout to "listsubviews". A null value gives "nullsubviews".
        String subviewId = BindingResolver.resolveText(appContext, binding.getSource(), content);
        ((AnimatedFrameLayout) view).transitionTo(subviewId + "subviews");
        return subviewId;
    }
}
