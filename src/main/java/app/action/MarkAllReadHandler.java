/*
 * Marks every item in a content list as read in one call. perform reads the action's configuration
 * and picks the content to work on: the selection, else the action's content object, replaced by a
 * loaded content file when the "content" key resolves to one. It then resolves the list key and
 * collects one guid per item through the "itemkey" binding. The collected set goes to the shared
 * ReadTracker in a single markItemsRead call.
 */
package app.action;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

import app.util.ConfigLoader;
import app.content.Content;
import app.content.ContentException;
import app.content.ContentList;
import app.core.ReadTracker;
import app.core.ResourceAccess;
import app.logging.Logger;
import app.util.SetUtils;
import taltetro.binding.BindingResolver;
import org.json.JSONObject;
import se.lanteno.taltetro.Action;

/**
 * This handler can mark all items of a specific type as read.
 */
public class MarkAllReadHandler extends AbstractActionHandler
{
    private final static Set ACTIONS = SetUtils.setOf("mark-all-read");


    @Override
    public Set getHandledActions()
    {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action)
    {
        // A null configuration stops the action before any content is read, and it is reported as
        // not handled.
        JSONObject paramJson = action.getConfigurationJson(new ResourceAccess(context));
        if (paramJson == null)
        {
            return false;
        }
        Content actionObject = action.getSelectionContent();
        if (actionObject == null)
        {
            actionObject = action.getContentObject(context);
        }
        // The "content" value is a binding resolved against the current object. If reading fails
        // or the loaded object is not Content, the earlier object is kept.
        if (paramJson.has("content"))
        {
            String messageContentfileName = BindingResolver.resolveTextSource(context, paramJson.optString("content"), actionObject);
            Content messageContent = null;
            try
            {
                Object object = ConfigLoader.forUrl(context, messageContentfileName).getContent(messageContentfileName);
                if (object instanceof Content)
                {
                    messageContent = (Content) object;
                }
            }
            catch (IOException e)
            {
                Logger.error(e, "Could not read content for content key: " + messageContentfileName);
            }
            if (messageContent != null)
            {
                actionObject = messageContent;
            }
        }

        // The list key defaults to "items" when the configuration names none.
        String itemContentKey = BindingResolver.resolveTextSource(context, paramJson.optString("itemcontentkey", "items"), actionObject);
        try
        {
            ContentList contentList = actionObject.getList(itemContentKey);

            // A set keeps the guids unique, so two items that resolve to the same guid mark it
            // only once. Items whose guid resolves empty are skipped.
            Set<String> guids = new HashSet<>();
            for (int i = 0; i < contentList.size(); i++)
            {
                Content content = contentList.get(i);
                String guid = BindingResolver.resolveTextSource(context, paramJson.optString("itemkey"), content);
                if (!TextUtils.isEmpty(guid))
                {
                    guids.add(guid);
                }
            }

            ReadTracker.getInstance(context).markItemsRead(guids);

            return true;
        }
        catch (ContentException e)
        {
            // A ContentException thrown while reading the list or its items ends the action as
            // unhandled, and nothing is marked.
            Logger.error(e, "No items to mark read.");
            return false;
        }
    }

}
