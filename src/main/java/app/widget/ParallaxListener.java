package app.widget;

/**
 * Follows the header animation and content position of a ParallaxLayout.
 */
public interface ParallaxListener {
    void onContentTranslated(int translation);

    void onHeaderAnimationStart();

    void onHeaderAnimationEnd();
}
