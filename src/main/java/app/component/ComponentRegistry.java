/*
 * Keeps a map from name to plugin factory and a cache of the handler each factory produced, so a
 * name, once its component is created, always resolves to the same ActionHandler. getComponent
 * goes through resolveComponent and createComponent, both synchronized on the registry, so
 * concurrent first lookups build the component only once. Registering a factory notifies every
 * listener so it can refresh the names it handles.
 */
package app.component;

import android.content.Context;

import app.alarm.AlarmPlugin;
import brightness.BrightnessPlugin;
import app.camera.CameraPlugin;
import document.DocumentPickerPlugin;
import gallery.GalleryPlugin;
import geocoder.GeocoderActionHandler;
import ui.UiPlugin;
import vibration.VibrationPlugin;
import wakelock.WakeLockPlugin;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class ComponentRegistry {
    private static final ComponentRegistry INSTANCE = new ComponentRegistry();
    /**
     * Keyed by each factory's name(); a later factory with the same name replaces the earlier one.
     */
    private final Map factories = new HashMap();
    /**
     * Created handlers by name; a cached entry keeps being returned even if its factory is later
     * replaced.
     */
    private final Map instances = new HashMap();
    private final Set listeners = new HashSet();

    /**
     * The listener set is still empty here, because field initializers run before this body, so
     * these built-in registrations notify no one.
     */
    public ComponentRegistry() {
        registerFactory(new GeocoderActionHandler.GeocoderFactory());
        registerFactory(new AlarmPlugin.Factory());
        registerFactory(new CameraPlugin.Factory());
        registerFactory(new GalleryPlugin.GalleryPluginFactory());
        registerFactory(new VibrationPlugin.Factory());
        registerFactory(new UiPlugin.Factory());
        registerFactory(new WakeLockPlugin.Factory());
        registerFactory(new BrightnessPlugin.Factory());
        registerFactory(new DocumentPickerPlugin.PluginFactory());
    }

    private synchronized ActionHandler createComponent(Context context, String name) throws ComponentLookupException {
        ActionHandler instance = (ActionHandler) instances.get(name);
        if (instance != null) {
            return instance;
        }
        if (!factories.containsKey(name)) {
            throw new ComponentLookupException("No component named ".concat(String.valueOf(name)));
        }
        // Factories always receive the application context. A null result is not cached and raises
        // the error below, so the next lookup asks the factory again.
        instance = (ActionHandler) ((PluginFactory) factories.get(name)).create(context.getApplicationContext());
        if (instance != null) {
            instances.put(name, instance);
            return instance;
        }
        throw new ComponentLookupException("Could not create component");
    }

    /**
     * Reads the cache under the lock, then falls back to the synchronized create.
     */
    private synchronized ActionHandler resolveComponent(Context context, String name) throws ComponentLookupException {
        if (instances.containsKey(name)) {
            return (ActionHandler) instances.get(name);
        }
        return createComponent(context, name);
    }

    public static ComponentRegistry getInstance() {
        return INSTANCE;
    }

    public void addListener(ComponentListener listener) {
        listeners.add(listener);
    }

    /**
     * Returns the map's live key view, not a copy.
     */
    public Set getFactoryNames() {
        return factories.keySet();
    }

    public ActionHandler getComponent(Context context, String name) throws ComponentLookupException {
        return resolveComponent(context, name);
    }

    public void registerFactory(PluginFactory factory) {
        factories.put(factory.name(), factory);
        for (ComponentListener listener : (Set<ComponentListener>) listeners) {
            listener.onFactoryRegistered(factory);
        }
    }
}
