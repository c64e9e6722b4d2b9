/*
 * Wraps an already created view so that it is added to a container with the caller's layout
 * parameters.
 */
package app.dynamic.layout;

import android.view.View;
import android.view.ViewGroup;

public class PlainChildView implements ChildView{
    private View view;

    public PlainChildView(View view) {
        this.view = view;
    }

    @Override
    public void addTo(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        view.setLayoutParams(layoutParams);
        container.addView(view);
    }

}
