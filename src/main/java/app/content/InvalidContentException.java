package app.content;

/**
 * Content that cannot be shown by the view it was given to.
 */
public class InvalidContentException extends ContentException {
}
