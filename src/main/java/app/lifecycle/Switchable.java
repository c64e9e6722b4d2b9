/*
 * Contract for components that can be switched on and off; SwitchHelper maps enable and disable
 * onto setActive(true) and setActive(false).
 */
package app.lifecycle;

public interface Switchable {
    void activate();
    void deactivate();
    void setActive(boolean yes);

    public static abstract class SwitchHelper {
        public static void enable(Switchable switchable) {
            switchable.setActive(true);
        }

        public static void disable(Switchable switchable) {
            switchable.setActive(false);
        }
    }
}
