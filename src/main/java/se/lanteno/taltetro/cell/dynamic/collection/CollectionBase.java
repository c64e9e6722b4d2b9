/*
 * Empty abstract base type with no members or behaviour of its own.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

public abstract class CollectionBase {
}
