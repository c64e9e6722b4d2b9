/*
 * Dialog that shows one child fragment, built by ViewRegistry from the Action in its arguments,
 * and swaps in a freshly built child each time onMessagesChanged fires. onCreate registers the
 * message listener and reads the action. onCreateView inflates the frame, then either reattaches
 * to a child already present under fragmentTag or attaches a new one. Children that implement
 * ViewCallbacks report sizes through onSizeChanged, which resizes contentView. onDestroy
 * unregisters the listener.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.fragment.app.Fragment;

import app.core.FragmentProvider;
import app.core.MessagesListener;
import app.core.ResourceAccess;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.StyleIds;

import java.util.UUID;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;

public class ActionHostFragment extends androidx.fragment.app.DialogFragment implements MessagesListener, ViewCallbacks.SizeListener {

    /**
     * Generated per instance, so findFragmentByTag only finds a child that this same object added,
     * such as when its view is rebuilt while the fragment lives on.
     */
    private final String fragmentTag = UUID.randomUUID().toString();
    /**
     * The same id goes to registerListener and unregisterListener, so the two calls pair up.
     */
    private final String listenerId = UUID.randomUUID().toString();

    private Action action;
    private View contentView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        int style = 1;
        setStyle(style, StyleIds.themeDefault);

        // Unregistered in onDestroy with the same listener id.
        ResourceAccess.registerListener(getActivity(), this, listenerId);

        // getArguments() must be non-null here; ActionHostFactory sets the bundle with this key.
        action = getArguments().getParcelable("action");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout layout = (FrameLayout) inflater.inflate(ResourceIds3.actionHostFragment, container, false);

        contentView = layout.findViewById(ResourceIds2.contentFrame);
        // A surviving child gets this object back as its size listener. A new child is made only
        // when none exists, and a child that is not a ViewCallbacks is left as it is.
        Fragment fragment = getChildFragmentManager().findFragmentByTag(fragmentTag);
        if (fragment instanceof ViewCallbacks) {
            ((ViewCallbacks) fragment).addListener(this);
        } else if (fragment == null) {
            attachFragment();
        }

        return layout;
    }

    private void attachFragment() {
        androidx.fragment.app.FragmentManager m = getChildFragmentManager();
        Fragment fragment = ViewRegistry.getInstance().createFragment(action);
        androidx.fragment.app.FragmentTransaction transaction = m.beginTransaction();
        // createFragment may return null. The transaction is then committed with nothing in it and
        // the current child stays.
        if (fragment != null) {
            transaction.replace(ResourceIds2.fragmentContainer, fragment, fragmentTag);
        }

        if (fragment instanceof ViewCallbacks) {
            ((ViewCallbacks) fragment).addListener(this);
        }

        transaction.commit();
    }

    private void replaceFragment() {
        // Drops this listener from the current child first. attachFragment's replace then removes
        // that child, because it uses the same container and tag.
        androidx.fragment.app.FragmentManager m = getChildFragmentManager();
        Fragment f = m.findFragmentByTag(fragmentTag);
        if (f instanceof ViewCallbacks) {
            ((ViewCallbacks) f).removeListener(this);
        }

        attachFragment();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        ResourceAccess.unregisterListener(getActivity(), listenerId);
    }

    @Override
    public void onMessagesChanged(String message) {
        replaceFragment();
    }

    /**
     * Puts the Action into the arguments under "action", the key onCreate reads back.
     */
    public static class ActionHostFactory implements FragmentProvider {

        @Override
        public ActionHostFragment getFragment(Action action) {
            ActionHostFragment fragment = new ActionHostFragment();
            Bundle args = new Bundle();
            args.putParcelable("action", action);
            fragment.setArguments(args);
            return fragment;
        }
    }

    /**
     * Copies a reported size into layout params, mapping WRAP_CONTENT to 0. For example, width
     * WRAP_CONTENT and height 300 give width 0 and height 300. Returns Unit because it is the body
     * of the Kotlin updateLayoutParams lambda.
     */
    private static kotlin.Unit applySize(int width, int height, ViewGroup.LayoutParams params) {
        if (width == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.width = 0;
        } else {
            params.width = width;
        }
        if (height == ViewGroup.LayoutParams.WRAP_CONTENT) {
            params.height = 0;
        } else {
            params.height = height;
        }

        return kotlin.Unit.INSTANCE;
    }

    @Override
    public void onSizeChanged(final int width, final int height) {
        if (contentView != null) {
            // Size changes that arrive before onCreateView has found contentView are dropped.
            androidx.core.view.ViewKt.updateLayoutParams(contentView, params -> applySize(width, height, (ViewGroup.LayoutParams) params));
        }
    }
}
