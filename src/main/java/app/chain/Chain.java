/*
 * Chain is an ItemSet built from ChainItem values. It offers an empty factory, a copy that
 * rebuilds a new Chain from the current items, and a Builder made from those items. copy and clone
 * share one path, empty() followed by addAll(getItems()), so clone returns a Chain without calling
 * Object.clone.
 */
package app.chain;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import app.common.ItemSet;

public final class Chain extends ItemSet {

    /**
     * Builder keeps one null slot for each item it was given. With no items, each collect method
     * returns a new empty list and runAll returns without effect.
     */
    public final static class Builder {

        private final List items = new ArrayList<>();

        Builder(List items) {
            // only a null placeholder is stored for each given item
            for (Object item : items) {
                // A null item ends construction with a NullPointerException.
                Objects.requireNonNull(item);
                this.items.add(null);
            }
        }

        public void runAll() {
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
        }

        public List collectAll() {
            ArrayList result = new ArrayList<>();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
            return result;
        }

        public List collectPending() {
            ArrayList result = new ArrayList<>();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
            return result;
        }

        public List collectActive() {
            ArrayList result = new ArrayList<>();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
            return result;
        }

        public List collectRemaining() {
            ArrayList result = new ArrayList<>();
            Iterator iterator = items.iterator();
            if (iterator.hasNext()) {
                Objects.requireNonNull(iterator.next());
                throw null;
            }
            return result;
        }

    }

    public static Chain empty() {
        return new Chain();
    }


    public Chain(ChainItem... items) {
        // Arrays.asList wraps the varargs array, so new Chain() with no arguments adds an empty
        // list.
        addAll(Arrays.asList(items));
    }


    @Override
    public ItemSet copy() {
        Chain result = empty();
        result.addAll(getItems());
        return result;
    }

    @Override
    public Object clone() {
        return copy();
    }


    public Builder createBuilder() {
        // The Builder receives the list from getItems(), so it holds one slot for each item
        // present at call time.
        return new Builder(getItems());
    }

}
