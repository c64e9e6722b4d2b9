/*
 * Clears the locally stored modifications for the content id given as the action parameter,
 * through the shared ContentModificationStore.
 */
package app.action;

import android.content.Context;

import java.util.Set;

import se.lanteno.taltetro.Action;
import app.content.ContentModificationStore;

public class DeleteLocalContentAction extends AbstractActionHandler {

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"delete-local-content"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        String id = action.getParameter();
        // Only null is rejected; an empty string is still passed on to clearContent.
        if (id == null) {
            return false;
        }

        ContentModificationStore.getInstance().clearContent(id);

        return true;
    }
}
