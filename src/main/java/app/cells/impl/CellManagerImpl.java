/*
 * Declares a class implementing CellHandler with no members of its own.
 */
package app.cells.impl;

public class CellManagerImpl implements CellHandler {}
