package taltetro.config;

import org.acra.config.CoreConfiguration;

/**
 * Checks whether a configuration can be used with this app.
 * Currently every configuration is accepted.
 */

public abstract class ConfigValidator {

    /**
     * Both arguments are ignored; every configuration validates as true.
     */
    public static boolean validate(ConfigFilter configProvider, CoreConfiguration config) {
        return true;
    }
}
