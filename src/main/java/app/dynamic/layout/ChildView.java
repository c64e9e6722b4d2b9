/*
 * Attaches a prepared child to a container with caller-chosen layout parameters.
 */
package app.dynamic.layout;

import android.view.ViewGroup;

public interface ChildView {
    void addTo(ViewGroup container, ViewGroup.LayoutParams layoutParams);
}
