package swipe;

/**
 * Told when a swiped item has settled, so the selection it holds can be released.
 */
public interface SwipeCallbacks {
    void reset();
}
