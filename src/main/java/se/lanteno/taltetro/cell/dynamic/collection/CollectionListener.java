package se.lanteno.taltetro.cell.dynamic.collection;

/**
 * Adds a single-position callback to ChangeListener. CollectionAdapter forwards it to t(position).
 */
public interface CollectionListener extends ChangeListener {
    void onPositionChanged(int position);
}
