/*
 * Base for action handlers that keep the application context instead of whatever context created
 * them.
 */
package app.component;

import android.content.Context;

public abstract class BaseComponent implements ActionHandler {

    private final Context appContext;

    public BaseComponent(Context context) {
        this.appContext = context.getApplicationContext();
    }

    public Context getAppContext() {
        return appContext;
    }
}
