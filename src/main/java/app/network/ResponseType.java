package app.network;

/**
 * How a backend response body is handed on: as a string or as raw bytes.
 */
public enum ResponseType {
    RAW,
    STRING
}
