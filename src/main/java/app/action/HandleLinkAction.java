/*
 * Passes the action's parameter to the link handler obtained for the context. It always reports
 * success, whatever the handler does with the link.
 */
package app.action;

import android.content.Context;

import java.util.Set;

import app.util.SetUtils;
import taltetro.binding.LinkHandler;
import se.lanteno.taltetro.Action;

/**
 * Handle a URL link through the app's link handler.
 *
 */
public class HandleLinkAction extends AbstractActionHandler {
    private static final Set ACTIONS = SetUtils.setOf(
            "handle-link");
    
    @Override
    public Set getHandledActions() {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        LinkHandler.getInstance(context).handleLink(context, action.getParameter());
        return true;
    }
}
