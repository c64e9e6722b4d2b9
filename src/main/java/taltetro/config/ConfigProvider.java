package taltetro.config;

import java.io.Serializable;
import java.util.List;

import org.acra.config.CoreConfiguration;

/**
 * Serializable, so the fields of implementations must be serializable too.
 */
public interface ConfigProvider extends Serializable {

    /**
     * Gets the entries of the given class for the configuration
     * @param config Configuration
     * @param cls class of the entries
     * @return List of entries
     */
    List list(CoreConfiguration config, Class cls);
}
