/*
 * Abstract setting value: available by default, activation hook does nothing, and subclasses
 * supply the getter and setter.
 */
package app.core;

public abstract class ConfigValue {

    public boolean isAvailable() {
        return true;
    }

    public void onActivate() {}

    public abstract Object getValue();

    public abstract void setValue(Object value);
}
