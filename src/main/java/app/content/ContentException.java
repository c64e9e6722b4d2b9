package app.content;

/**
 * Thrown when content has no value, or no value of the asked kind, under a key.
 */
public class ContentException extends RuntimeException {

    public ContentException() {
        super();
    }
}
