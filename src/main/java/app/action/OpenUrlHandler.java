/*
 * Opens a web address with whatever app handles ACTION_VIEW. The action content is used when it
 * matches the web URL pattern; otherwise the parameter is used. An empty result means the action
 * is not handled.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Patterns;

import java.util.Set;

import app.core.IntentAvailability;
import app.util.IntentLauncher;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

public class OpenUrlHandler extends AbstractActionHandler
{
    private final static Set ACTIONS = SetUtils.setOf("openurl", "web");

    @Override
    public Set getHandledActions()
    {
        return ACTIONS;
    }

    /*
    * Handles the given action only if it is one of this handler's actions and a browser is available.
    * */
    @Override
    public boolean handleUrl(Context context, String url)
    {
        // The url argument is compared with the action names themselves, so only "openurl" or
        // "web" match, and only when a browser can be opened.
        return ACTIONS.contains(url) && IntentAvailability.canOpenBrowser(context);
    }

    @Override
    protected boolean perform(Context context, Action action)
    {
        String url = action.getContent();
        // Content that is plain text fails the pattern, so the parameter is opened instead, even
        // if the parameter is not a URL either.
        if (url == null || !Patterns.WEB_URL.matcher(url).matches())
        {
            url = action.getParameter();
        }

        if(!TextUtils.isEmpty(url))
        {
            IntentLauncher.launchIntent(context, Intent.ACTION_VIEW, Uri.parse(url));
            return true;
        }

        return false;
    }
}
