/*
 * Combines several VariableProviders into one lazily created singleton. Registering a provider
 * maps each of its keys to it, lookups forward to the provider owning the key, and the key set is
 * the union of the registered providers' keys.
 */
package environment;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

/**
 * Defines a {@link VariableProvider} which acts as a central point to access various providers 
 * (all registered).
 */
public class VariableRegistry implements VariableProvider {

    /**
     * Volatile makes the double-checked locking in getInstance publish a fully constructed
     * instance.
     */
    private static volatile VariableRegistry instance;

    /**
     * Maps each key to its provider. A later registration of the same key replaces the earlier
     * provider.
     */
    private final Map providers = new HashMap();

    private VariableRegistry() {
        // private constructor
    }

    public static VariableRegistry getInstance() {
        if (instance == null) {
            synchronized (VariableRegistry.class) {
                if (instance == null) {
                    instance = new VariableRegistry();
                }
            }
        }

        return instance;
    }

    @Override
    public String getValue(String key) {
        VariableProvider provider = (VariableProvider) providers.get(key);
        if (provider != null) {
            return provider.getValue(key);
        }

        return null;
    }

    @Override
    public Set getKeys() {
        Set keys = new HashSet();

        // A provider registered under several keys is visited several times, but the HashSet
        // removes duplicate keys.
        for (Object providerobj : providers.values()) {
            VariableProvider provider = (VariableProvider) providerobj;
            keys.addAll(provider.getKeys());
        }

        return keys;
    }

    /**
     * Registers a {@link VariableProvider}.
     * 
     * @param provider to register
     */
    public void register(VariableProvider provider) {
        for (Object keyobj : provider.getKeys()) {
            String key = (String) keyobj;
            // Keys are captured at registration, so keys a provider reports only later are never
            // routed to it.
            providers.put(key, provider);
        }
    }

}
