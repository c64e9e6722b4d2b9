/*
 * Declares an empty abstract base type that adds no fields or behavior.
 */
package app.ui2;

public abstract class BasePane {
}
