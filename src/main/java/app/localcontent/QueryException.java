/*
 * Checked exception that carries only a message, with no cause.
 */
package app.localcontent;

public class QueryException extends Exception {

    public QueryException(String message) {
        super(message);
    }

}
