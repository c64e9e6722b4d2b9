/*
 * Opens a video through the vnd.youtube URI scheme, built by appending the action parameter. When
 * no app handles that scheme, a localized toast is shown and the raw parameter is opened as a
 * plain URI instead. The action always reports handled, even when both launches fail.
 */
package app.action;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import java.util.Set;

import app.core.LocalizationManager;
import app.core.StringIds;
import app.util.IntentLauncher;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

public class OpenYoutubeHandler extends AbstractActionHandler
{
    private final static Set ACTIONS = SetUtils.setOf("openyoutube");


    @Override
    public Set getHandledActions()
    {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action)
    {
        try
        {
            IntentLauncher.launchIntent(context, Intent.ACTION_VIEW, Uri.parse("vnd.youtube:" + action.getParameter()));
        }
        catch (ActivityNotFoundException ex)
        {
            // The toast appears before the fallback launch, so it is shown even when the fallback
            // succeeds.
            Toast.makeText(context, LocalizationManager.getInstance().getString(StringIds.YOUTUBE_NOT_FOUND), Toast.LENGTH_LONG).show();
            try
            {
                IntentLauncher.launchIntent(context, Intent.ACTION_VIEW, Uri.parse(action.getParameter()));
            }
            catch (ActivityNotFoundException ignored)
            {
                // Nothing can open the parameter either; the toast has already been shown.
            }
        }
        return true;
    }
}
