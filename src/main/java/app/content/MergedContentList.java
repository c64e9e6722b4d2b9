package app.content;

import java.util.Collections;

/**
 * Two index-aligned lists seen as one: item i is item i of the first list merged with item i of
 * the second, and the first list's values win.
 */
public class MergedContentList extends ContentList {

    private final ContentList first;
    private final ContentList second;

    public MergedContentList(ContentList first, ContentList second) {
        super(Collections.<Content>emptyList());
        this.first = first;
        this.second = second;
    }

    @Override
    public Content get(int index) {
        return new ContentPair(first.get(index), second.get(index));
    }

    @Override
    public int size() {
        return first.size();
    }
}
