/*
 * Declares an empty class with no fields or methods of its own.
 */
package se.lanteno.taltetro;

public class DefaultKeyValueStoreProvider {

}
