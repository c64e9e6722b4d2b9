/*
 * Hosts a fragment as a child. `addTo` adds a `FrameLayout` with a generated id to the container,
 * then commits a transaction that replaces that frame's content with the fragment under the tag.
 * The frame must be in the container before the commit so the fragment manager can find its id.
 */
package app.dynamic.layout;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import java.util.UUID;


public class FragmentChildView implements ChildView {
    private final FragmentManager fragmentManager;
    private final Fragment fragment;
    private final String tag;
    private int viewId;

    public FragmentChildView(FragmentManager fragmentManager, Fragment fragment, String tag) {
        this.fragmentManager = fragmentManager;
        this.fragment = fragment;
        // Without a tag a random one is used, and `createChild` only looks fragments up by the
        // configured tag, so such fragments are created anew on each rebuild.
        this.tag = tag != null ? tag : UUID.randomUUID().toString();
        // Generated once per instance, so this frame id does not clash with other views' generated
        // ids.
        this.viewId = View.generateViewId();
    }

    @Override
    public void addTo(ViewGroup container, ViewGroup.LayoutParams layoutParams) {
        FrameLayout frame = new FrameLayout(container.getContext());
        frame.setLayoutParams(layoutParams);
        frame.setId(viewId);
        container.addView(frame);
        // `commit` is asynchronous, so the fragment's view shows up after the transaction runs.
        fragmentManager.beginTransaction().replace(frame.getId(), fragment, tag).commit();
    }

}
