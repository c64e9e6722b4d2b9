/*
 * Sync policy parsed from a store's "sync" value; missing or unknown values become ALWAYS.
 */
package app.store;

public enum SyncMode {
    ALWAYS,
    LOCALE
}
