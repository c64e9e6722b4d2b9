/*
 * Ties a key/value condition on list items to an ItemListener. It is built through its Builder. On
 * every event of its topic it tells the target that key was selected with value, regardless of the
 * event's contents. matchesAll checks whether every item meeting the condition sits at one of a
 * given set of positions.
 */
package app.event.bus;

import java.util.ArrayList;

import app.content.ContentList;

import app.ui2.ItemListener;

public class PredicateSubscriber implements EventSubscriber {
    private final String key;
    private final ItemListener target;
    private final String topic;
    private final String value;

    public static final class Builder {

        /**
         * Unset builder fields stay null; matchesAll needs value set, since it calls equals on it.
         */
        private String key;
        private ItemListener target;
        private String topic;
        private String value;

        static String getKey(Builder builder) {
            return builder.key;
        }

        static ItemListener getTarget(Builder builder) {
            return builder.target;
        }

        static String getTopic(Builder builder) {
            return builder.topic;
        }

        static String getValue(Builder builder) {
            return builder.value;
        }

        public PredicateSubscriber build() {
            return new PredicateSubscriber(this);
        }

        public Builder setKey(String key2) {
            this.key = key2;
            return this;
        }

        public Builder setTarget(ItemListener target2) {
            this.target = target2;
            return this;
        }

        public Builder setTopic(String topic2) {
            this.topic = topic2;
            return this;
        }

        public Builder setValue(String value2) {
            this.value = value2;
            return this;
        }
    }

    @Override
    public void onEvent(Event event) {
        this.target.onItemSelected(this.key, this.value);
    }

    public String getTopic() {
        return this.topic;
    }

    // True when every item whose key holds the value is among the given positions.
    public boolean matchesAll(ContentList items, ArrayList<Integer> dependencyPositions) {
        // Example: key "color", value "red" and items red, blue, red give matched [0, 2];
        // positions [0, 1, 2] return true, [0] returns false, and an empty item list returns true.
        ArrayList<Integer> matched = new ArrayList<>();
        for (int x = 0; x < items.size(); x++) {
            if (this.value.equals(items.get(x).getString(this.key))) {
                matched.add(Integer.valueOf(x));
            }
        }
        return dependencyPositions.containsAll(matched);
    }

    /**
     * Copies the builder's fields, so later setter calls on the same builder do not change this
     * subscriber.
     */
    private PredicateSubscriber(Builder builder) {
        this.target = Builder.getTarget(builder);
        this.topic = Builder.getTopic(builder);
        this.key = Builder.getKey(builder);
        this.value = Builder.getValue(builder);
    }
}
