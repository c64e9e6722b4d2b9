/*
 * Single callback that DynamicCollection fires when its loaded items or preloaded cells change.
 */
package se.lanteno.taltetro.cell.dynamic.collection;

public interface ChangeListener {
    void onChanged();
}
