package app.content;

import java.util.Collections;

/**
 * The content list with no items.
 */
public class EmptyData extends ContentList {

    public static final EmptyData INSTANCE = new EmptyData();

    private EmptyData() {
        super(Collections.<Content>emptyList());
    }
}
