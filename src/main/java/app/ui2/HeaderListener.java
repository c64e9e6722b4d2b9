package app.ui2;

/**
 * A list page with a sticky section header that follows the scroll position.
 */
public interface HeaderListener {
    void showHeader();

    void hideHeader();

    void onScrolled(int scrollY);
}
