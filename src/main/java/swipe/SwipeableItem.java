package swipe;

/**
 * A list row that SwipeTouchHandler can swipe open to the left or right.
 */
public interface SwipeableItem {

    enum SwipeState { ACTIVATED, SELECTED, SWIPING, SWIPED_LEFT, SWIPED_RIGHT }

    boolean canSwipeLeft();

    boolean canSwipeRight();

    float getLeftWidth();

    float getRightWidth();

    void moveOffset(float offset);

    void setOffset(float offset);

    void swipeLeft(float distance);

    void swipeRight(float distance);

    void setSelected(boolean selected);
}
