package app.action;

import android.app.Activity;
import android.content.Context;

import androidx.fragment.app.FragmentActivity;

import java.util.Set;

import app.core.Refresher;
import se.lanteno.taltetro.Action;
import app.util.ActivityUtils;
import app.util.SetUtils;

public class RefreshDataItemsAction extends AbstractActionHandler {

    private static final Set ACTION_NAMES = SetUtils.setOf(new String[]{"refresh-data-items"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        // The context may wrap the activity. The refresh needs a FragmentActivity; with any other
        // activity nothing happens and false is returned.
        Activity activity = ActivityUtils.findActivity(context);
        if (activity instanceof FragmentActivity) {
            new Refresher((FragmentActivity) activity, action.getParameter()).refresh();
            return true;
        }
        return false;
    }
}
