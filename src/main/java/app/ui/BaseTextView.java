package app.ui;

/**
 * A text view built from a cell configuration; bound as plain text.
 */
public interface BaseTextView {
}
