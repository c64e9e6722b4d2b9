/*
 * Single-method contract that takes a view and returns a view in its place.
 */
package app.cells;

import android.view.View;

public interface ViewTransform {
    View transform(View originalView);
}
