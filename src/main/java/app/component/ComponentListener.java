/*
 * Callback the registry invokes each time a factory is registered.
 */
package app.component;

public interface ComponentListener {
    void onFactoryRegistered(PluginFactory factory);
}
