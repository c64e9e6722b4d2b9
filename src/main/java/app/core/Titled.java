package app.core;

/**
 * A screen known by the title of the action it shows; an Activity's own getTitle() returns a
 * CharSequence, so the title comes under another name.
 */
public interface Titled {
    String getCurrentActionId();
}
