/*
 * Declares an empty abstract base type with no members and no behavior.
 */
package app.action;

public abstract class AbstractAction {
}
