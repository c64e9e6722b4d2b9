/*
 * Creates a component for the registry and gives the name it is registered under.
 */
package app.component;

import android.content.Context;

public interface PluginFactory {

    Object create(Context context);

    String name();
}
