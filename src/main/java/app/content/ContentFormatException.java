package app.content;

/**
 * Content that has a value, but not in the form the reader needs.
 */
public class ContentFormatException extends ContentException {
}
