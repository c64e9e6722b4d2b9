/*
 * FrameLayout with two full-size child containers, one for the normal subviews and one for the
 * toggled subviews, only one of which is shown. toggle plays the transition named by animationType
 * from the shown container to the hidden one, flips the state and notifies the listeners. The
 * class is abstract; ToggleViewFactory subclasses it to add its measure hook.
 */
package app.layout;

import android.content.Context;
import android.widget.FrameLayout;

import transitions.Transitions;

import java.util.HashSet;
import java.util.Set;

public abstract class ToggleLayout extends FrameLayout
{
    private boolean toggled;
    private FrameLayout subviewContainer;
    private FrameLayout toggledContainer;
    private String animationType;
    /**
     * A set, so a listener added twice is notified only once; the order of notification is not
     * defined.
     */
    private final Set<ToggleListener> listeners = new HashSet<ToggleListener>();

    public ToggleLayout(Context context)
    {
        super(context);
        initContainers();
    }

    private void initContainers()
    {
        subviewContainer = new FrameLayout(getContext());
        FrameLayout.LayoutParams params =
            new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        subviewContainer.setLayoutParams(params);
        // Added first, so it sits below the toggled container in drawing order.
        addView(subviewContainer);

        toggledContainer = new FrameLayout(getContext());
        params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT,
            FrameLayout.LayoutParams.MATCH_PARENT);
        toggledContainer.setLayoutParams(params);
        // Hidden at the start, matching the untoggled state.
        toggledContainer.setVisibility(GONE);
        addView(toggledContainer);
    }

    private void notifyListeners()
    {
        // Each listener gets the new state; the first toggle reports true.
        for (ToggleListener listener : listeners)
            listener.onToggled(toggled);
    }

    public static interface ToggleListener
    {
        void onToggled(boolean toggled);
    }

    public void addListener(ToggleListener listener)
    {
        listeners.add(listener);
    }

    public boolean isToggled()
    {
        return toggled;
    }

    public void removeListener(ToggleListener listener)
    {
        listeners.remove(listener);
    }

    public void toggle()
    {
        // Animate from the currently shown container to the hidden one
        if (toggled)
            Transitions.registry.get(animationType).play(toggledContainer, subviewContainer, false);
        else
            Transitions.registry.get(animationType).play(subviewContainer, toggledContainer, false);

        // The flag flips after the transition starts, and the listeners see the new value.
        toggled = !toggled;
        notifyListeners();
    }

    public FrameLayout getSubviewContainer()
    {
        return subviewContainer;
    }

    public FrameLayout getToggledContainer()
    {
        return toggledContainer;
    }

    /**
     * Set by ToggleAttributes.apply; it stays null when the config names no animation.
     */
    public void setAnimationType(String animationType)
    {
        this.animationType = animationType;
    }
}
