/*
 * Marks one item read in the shared ReadTracker. perform resolves five parameter values (group,
 * guid, separator, prefix, suffix) as bindings against the action's merged content and hands them
 * to markItemRead. If anything in that path throws, the raw parameter string is marked read
 * instead, as long as it is not empty.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;

import java.util.Set;

import app.content.Content;
import app.core.ReadTracker;
import app.logging.Logger;
import app.util.SetUtils;
import taltetro.binding.BindingResolver;
import org.json.JSONException;
import org.json.JSONObject;
import se.lanteno.taltetro.Action;

/**
 * This handler marks an object as read by adding the guid to the group in the read tracker.
 */
public class MarkReadHandler extends AbstractActionHandler
{
    private final static Set ACTIONS = SetUtils.setOf("mark-read");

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
            Content actionObject = action.getMergedContent(context);
            JSONObject paramJson = action.getParameterJson();
            // optString gives an empty string for an absent key, so each of the five values is a
            // string before binding resolution.
            String group = paramJson.optString("content");
            group = BindingResolver.resolveTextSource(context, group, actionObject);
            String guid = paramJson.optString("guid");
            guid = BindingResolver.resolveTextSource(context, guid, actionObject);
            String separator = paramJson.optString("separator");
            separator = BindingResolver.resolveTextSource(context, separator, actionObject);
            String openPrefix = paramJson.optString("prefix");
            openPrefix = BindingResolver.resolveTextSource(context, openPrefix, actionObject);
            String openSuffix = paramJson.optString("suffix");
            openSuffix = BindingResolver.resolveTextSource(context, openSuffix, actionObject);

            // Separator, prefix and suffix are passed through unchanged; ReadTracker decides how
            // they combine with group and guid.
            ReadTracker.getInstance(context).markItemRead(group, guid, separator, openPrefix, openSuffix);
            return true;
        }
        catch (Exception e)
        {
            // Any exception lands here, not only a JSON one. A non-empty raw parameter is then
            // used whole as the read key.
            Logger.exception(e, "Parameter was not a JSONObject.");
            if (!TextUtils.isEmpty(action.getParameter()))
            {
                ReadTracker.getInstance(context).markRead(action.getParameter());
                return true;
            }
        }



        // Reached only when an exception occurred and the raw parameter was empty.
        return false;
    }

}
