package app.core;

/**
 * Something that has a title.
 */
public interface Titled {
    String getTitle();
}
