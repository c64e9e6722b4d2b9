package environment;

import java.util.Set;

/**
 * Defines a service for accessing variables exposed to the runtime environment.
 */
public interface VariableProvider {

    /**
     * Returns the value associated with the provided key.
     * 
     * @param key the variable to acquire a value for
     * @return a value or NULL if the key has no known value
     */
    public String getValue(String key);

    /**
     * Returns all keys managed by this provider.
     * 
     * @return a collection of variable names associated with the provider, never NULL
     */
    public Set getKeys();

}
