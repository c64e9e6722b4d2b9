package swipe;

/**
 * A list row whose content can be moved sideways to show its left or right actions.
 */
public interface SwipeItem {
    boolean hasLeftActions();

    boolean hasRightActions();

    float getLeftLimit();

    float getRightLimit();

    void moveBy(float movePos);

    void settle(float settledPos);

    void settleLeft(float settledPos);

    void settleRight(float settledPos);

    void showActions(boolean show);
}
