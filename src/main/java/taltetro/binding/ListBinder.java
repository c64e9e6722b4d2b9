package taltetro.binding;

import android.content.Context;
import android.view.View;

import app.content.Content;
import app.core.ViewAction;
import se.lanteno.taltetro.Binder;

/**
 * A binder for list views that can also bind its list in paged mode.
 */
public interface ListBinder {
    String bindPaged(Context context, Binder binder, View view, ViewAction binding, Content content);
}
