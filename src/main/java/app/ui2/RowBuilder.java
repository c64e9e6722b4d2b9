package app.ui2;

import java.util.ArrayList;
import java.util.List;

import app.content.Content;
import app.content.ContentList;

// --- Internal class for Grouping (Buckets) ---
class RowBuilder {

    /**
     * Groups keep first-seen order; each lookup is linear in the number of groups.
     */
    private final List<Group> groups = new ArrayList<>();

    RowBuilder(SectionResolver sectionResolver, ContentList items) {
        // A null list gives no groups, so buildRows returns an empty list.
        if (items == null) return;
        for (int i = 0; i < items.size(); i++) {
            Content data = items.get(i);
            addItem(sectionResolver.resolve(data), data);
        }
    }

    // Helper class to keep Header Name and Items together
    private class Group {
        private final String name;
        private final List<Content> items;

        Group(String name) {
            this.name = name;
            this.items = new ArrayList<>();
        }

        public void addItem(Content content) {
            items.add(content);
        }

        public List<Content> getItems() {
            return items;
        }

        public String getName() {
            return name;
        }

        static String nameOf(Group g) {
            return g.name;
        }
    }

    private Group findOrCreateGroup(String name) {
        for (Group g : groups) {
            if (Group.nameOf(g).equals(name)) {
                return g;
            }
        }
        Group newGroup = new Group(name);
        groups.add(newGroup);
        return newGroup;
    }

    public void addItem(String groupName, Content data) {
        Group group = findOrCreateGroup(groupName);
        group.addItem(data);
    }

    /**
     * Flattens the groups into a single list: [Header, Item, Item, Header, Item...]
     *
     * @return A flat list ready for the adapter.
     */
    List buildRows() {
        List rows = new ArrayList();
        // The index runs across all groups rather than restarting per group. Group A with two
        // items and group B with one give ["A", W(0), W(1), "B", W(2)]; the adapter uses this
        // index for stripes.
        int itemIndex = 0;

        // Every group got at least one item when it was created, so no header is emitted alone.
        for (Group group : groups) {
            // 1. Add Header String
            rows.add(group.getName());

            // 2. Add Wrapped Items
            for (Content data : group.getItems()) {
                rows.add(new ItemWrapper(data, itemIndex++));
            }
        }

        return rows;
    }
}
