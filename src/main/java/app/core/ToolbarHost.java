package app.core;

import androidx.appcompat.widget.Toolbar;

/**
 * An activity that owns the toolbar its pages draw into.
 */
public interface ToolbarHost {
    Toolbar getToolbar();

    void invalidateToolbar();
}
