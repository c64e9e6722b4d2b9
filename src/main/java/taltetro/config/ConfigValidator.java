package taltetro.config;

import config.Config;

/**
 * Checks whether a configuration can be used with this app.
 * Currently every configuration is accepted.
 */

public abstract class ConfigValidator {

    /**
     * Both arguments are ignored; every configuration validates as true.
     */
    public static boolean validate(ConfigFilter configProvider, Config config) {
        return true;
    }
}
