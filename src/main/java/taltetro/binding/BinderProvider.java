package taltetro.binding;

import android.view.View;

import se.lanteno.taltetro.binder.ViewHandler;

/**
 * Looks up the binder and the handler for a view.
 */
public interface BinderProvider {

    ViewBinder getViewBinder(View view);

    ViewHandler getViewHandler(View view);
}
