/*
 * Abstract base type with no members, so it adds no behaviour to subclasses.
 */
package app.ui2;

public abstract class BaseScreen
{
}
