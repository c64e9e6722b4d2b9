/*
 * Shows a registered view for an action, either as a dialog fragment or as a new activity.
 * ViewRegistry supplies the handled action names and decides between dialog and page. Pages go
 * into an intent from ActivityController, which carries the action either directly or, when it is
 * large, through PendingStore. The intent is started from the context's fragment, else the
 * activity itself, else the application's active fragment host.
 */
package app.action;

import android.content.Context;
import android.content.Intent;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import java.util.Set;

import app.core.ItemFilter;
import app.core.PendingStore;
import app.fragment.FragmentProvider;
import app.logging.Logger;
import app.shell.ActivityController;
import app.shell.PageTransitions;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.TaltetroApplication;
import se.lanteno.taltetro.ViewRegistry;

public class ShowActionHandler extends AbstractActionHandler
{
    /**
     * The registry singleton is fetched when the handler is built, and the handled actions are
     * whatever view names it currently returns.
     */
    private final ViewRegistry manager = ViewRegistry.getInstance();

    @Override
    public Set getHandledActions()
    {
        return manager.getViewNames();
    }

    @Override
    protected boolean perform(Context context, Action action)
    {
        // A dialog needs a FragmentActivity. With any other context nothing is shown, yet true is
        // returned.
        if (manager.isDialog(action))
        {
            if (context instanceof FragmentActivity)
            {
                FragmentActivity fragmentActivity = (FragmentActivity) context;
                FragmentTransaction ft = fragmentActivity.getSupportFragmentManager().beginTransaction();
                // Removing an earlier fragment tagged "dialog" in the same transaction keeps at
                // most one such dialog on screen.
                Fragment prev = fragmentActivity.getSupportFragmentManager().findFragmentByTag("dialog");
                if (prev != null)
                {
                    ft.remove(prev);
                }

                DialogFragment newFragment = manager.createFragmentFromCreator(action);
                if (newFragment != null)
                {
                    newFragment.show(ft, "dialog");
                }
            }
            return true;
        }

        if (context instanceof ItemFilter)
        {
            ItemFilter filter = (ItemFilter) context;
            // A rejected action stops here, and the result is whatever accepts reports; no page is
            // opened.
            if (filter.rejects(action))
            {
                return filter.accepts(action);
            }
        }

        Intent intent = ActivityController.createActivityIntent(context);
        // A large action is stored in PendingStore and only the returned key travels in the
        // intent. Other actions are put into the intent whole.
        if (action.isLargeAction())
        {
            intent.putExtra("handoverAction", PendingStore.store(action));
        }
        else
        {
            intent.putExtra("fullAction", action);
        }
        // The context's class loader is set so the action extra can be read back.
        intent.setExtrasClassLoader(context.getClassLoader());
        if (context instanceof FragmentProvider)
        {
            Fragment contextFragment = ((FragmentProvider) context).getFragment();
            if (contextFragment != null)
            {
                Logger.debug("Starting activity: %s", action);
                // Started from the fragment so the result returns to it; the optional animation is
                // applied afterwards.
                contextFragment.startActivityForResult(intent, 8363);
                String animation = action.getAnimation();
                if (animation != null)
                {
                    PageTransitions.INSTANCE.applyOpenTransition(animation, context);
                }
                return true;
            }
        }

        if (context instanceof android.app.Activity)
        {
            context.startActivity(intent);
        }
        else
        {
            // Without an Activity, the intent goes to the application's active fragment host. If
            // there is none, nothing starts, yet true is returned.
            Context appContext = context.getApplicationContext();
            if (appContext instanceof TaltetroApplication)
            {
                Context hostContext = ((TaltetroApplication) appContext).getActiveFragmentHost();
                if(hostContext != null) {
                    hostContext.startActivity(intent);
                }
            }

        }
        return true;
    }

}
