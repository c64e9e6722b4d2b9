package app.ui;

/**
 * A checkable widget that belongs to a named group.
 */
public interface Groupable {
}
