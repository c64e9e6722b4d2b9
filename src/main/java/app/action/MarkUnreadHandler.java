/*
 * Removes an item's read mark in the shared ReadTracker, following the same steps as the mark-read
 * handler. The group, guid, separator, prefix and suffix parameters are resolved as bindings
 * against the action's merged content and passed to markItemUnread. If any step throws, a
 * non-empty raw parameter string is unmarked as a whole instead.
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

public class MarkUnreadHandler extends AbstractActionHandler
{
    private final static Set ACTIONS = SetUtils.setOf("mark-unread");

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

            // The same five values as in the mark-read path are used, so an item marked read can
            // be matched again here.
            ReadTracker.getInstance(context).markItemUnread(group, guid, separator, openPrefix, openSuffix);
            return true;
        }
        catch (Exception e)
        {
            // Any exception ends up here. The fallback uses the raw parameter string as the key,
            // matching the fallback of mark-read.
            Logger.exception(e, "Parameter was not a JSONObject.");
            if (!TextUtils.isEmpty(action.getParameter()))
            {
                ReadTracker.getInstance(context).markUnread(action.getParameter());
                return true;
            }
        }

        // Only reached after an exception when the raw parameter is empty.
        return false;
    }

}
