package taltetro.config;

import org.acra.config.CoreConfiguration;

/**
 * Has a single abstract method, so a lambda can implement it.
 */
public interface ConfigFilter {

    /**
     * Get the enabled state of the configuration
     * @return true if configuration is enabled, false otherwise
     */
    boolean enabled(CoreConfiguration config);
}
