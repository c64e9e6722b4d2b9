/*
 * Gives callers a ContentList of items through a single getter.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

import app.content.ContentList;

public interface ItemsProvider {
    ContentList getItems();
}
