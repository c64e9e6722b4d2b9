/*
 * Single-method contract for anything that can report whether it is currently active.
 */
package app.core;

public interface ActiveCheck {

    boolean isActive();
}
