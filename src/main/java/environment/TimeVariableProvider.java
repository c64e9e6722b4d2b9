/*
 * Exposes the device clock as the "env_device_time" variable.
 */
package environment;

import app.util.SetUtils;

import java.util.Set;

/**
 * A {@link VariableProvider} implementation which returns time related values.
 */
public class TimeVariableProvider implements VariableProvider {

    private final Set keys = SetUtils.setOf(new String[]{"env_device_time"});

    @Override
    public String getValue(String key) {
        long now = System.currentTimeMillis();
        if ("env_device_time".equals(key)) {
            // The value is milliseconds since the epoch as a decimal string, read fresh on each
            // call, for example "1000" one second after the epoch.
            return String.valueOf(now);
        }

        return null;
    }

    @Override
    public Set getKeys() {
        return keys;
    }

}
