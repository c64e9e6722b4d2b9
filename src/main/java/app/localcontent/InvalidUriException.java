package app.localcontent;

/**
 * Thrown when invalid strings are passed to {@link QueryUriParser#parse(String)}.
 */
public class InvalidUriException extends Exception {

    /**
     * The message is kept as given, and parse includes the rejected input in it.
     */
    public InvalidUriException(String message) {
        super(message);
    }

}
