package app.common;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/**
 * Items without duplicates, kept in the order they were added.
 */
public abstract class ItemSet {

    private final Set items = new LinkedHashSet();

    public void addAll(Collection items) {
        this.items.addAll(items);
    }

    /**
     * A new list on each call, so changing it leaves the set unchanged.
     */
    public List getItems() {
        return new ArrayList(items);
    }

    public abstract ItemSet copy();
}
