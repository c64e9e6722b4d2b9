/*
 * Implemented by binders that apply a ViewAction's source to a view and return a resulting text.
 */
package taltetro.binding;

import android.content.Context;
import android.view.View;

import se.lanteno.taltetro.Binder;
import app.core.ViewAction;
import app.content.Content;

public interface ViewBinder {
    String bind(Context appContext, Binder binder, View view, ViewAction binding, Content content);
}
