package app.store;

/**
 * Read from a store's "authtype". Missing or unknown values become NONE, and only TALTETRO adds auth
 * headers.
 */
public enum AuthType {
    TALTETRO,
    USER,
    NONE
}
