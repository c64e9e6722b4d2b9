package app.chain;

/**
 * An item of a Chain.
 */
public interface ChainItem {
}
