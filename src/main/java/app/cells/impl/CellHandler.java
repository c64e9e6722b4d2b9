/*
 * Declares an interface with no methods, so it only marks implementing types.
 */
package app.cells.impl;

public interface CellHandler {
}
