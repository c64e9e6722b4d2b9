package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import java.io.IOException;
import java.util.Set;

import app.content.Content;
import app.content.JsonContent;
import app.logging.Logger;
import app.util.SetUtils;
import taltetro.binding.BindingResolver;
import org.json.JSONException;
import org.json.JSONObject;
import se.lanteno.taltetro.Action;
import app.core.ResourceAccess;

/**
 * This handler opens a native app locally on the phone.
 * It can open an app based on a package name, falling back to opening an uri.
 *
 * Example of how to use this handler to open google maps or the maps:// url scheme:
 *
 {
     "openapp": {
         "package": "com.google.android.apps.maps",
         "scheme": "maps://?q={destinationTitle}&z=12&center={destinationLatitude},{destinationLongitude}&daddr={destinationLatitude},{destinationLongitude}",
         "failaction": {
                         "action": "open-page",
                         "parameter": "{appsPage}",
                         "title": "Maps :("
                        }
        }
}

 *
 * First package is checked to be installed locally, then the scheme if there is no package to open.
 * If opening fails, the failaction is executed when present.
 *
 */

public class OpenAppHandler extends AbstractActionHandler
{

    private final static Set ACTIONS = SetUtils.setOf("openapp");

    @Override
    public Set getHandledActions()
    {
        return ACTIONS;
    }

    @Override
    protected boolean perform(Context context, Action action)
    {
        ResourceAccess access = new ResourceAccess(context);
        // Without configuration neither a package nor a scheme is known, so the action fails.
        JSONObject configJson = action.getConfigurationJson(access);
        if(configJson == null)
        {
            Logger.warn("Could not resolve configuration for action %s", action.getAction());
            return false;
        }
        // Content for bindings comes from the action's content object first, then from the
        // selection.
        Content overrideContent = action.getContentObject(context) != null ? action.getContentObject(context) : action.getSelectionContent();
        // Only when both are absent is a "content" resource read. A missing or non-JSON file
        // leaves the content null.
        if(overrideContent == null && configJson.has("content"))
        {

            String contentPath = configJson.optString("content");
            if(!TextUtils.isEmpty(contentPath)&& access.isAvailable(contentPath))
            {
                try
                {
                    String contentString = access.readString(contentPath);
                    try
                    {
                        overrideContent = new JsonContent(new JSONObject(contentString));
                    }
                    catch (JSONException e)
                    {
                        Logger.warn("Failed to resolve (%s) content as json: %s", contentPath, contentString);
                    }
                }
                catch (IOException e)
                {
                    Logger.info("No content file named: %s", contentPath);
                }
            }
        }

        String packageToOpen = configJson.optString("package");
        // A package that is not installed gives a null launch intent, which moves on to the scheme
        // branch.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageToOpen);
        try
        {
            if(intent != null)
            {
                context.startActivity(intent);
            }
            else
            {
                intent = new Intent(Intent.ACTION_VIEW);
                // get throws when "scheme" is absent. Like a failed start, that lands in the
                // failaction branch.
                Object schema = configJson.get("scheme");

                // A JSONObject scheme is a binding template resolved against the content.
                // Otherwise it must already be a string, or the cast throws into the same branch.
                if(schema instanceof JSONObject)
                {
                    schema = BindingResolver.resolveText(context, (JSONObject) schema, overrideContent);
                }
                Uri uri = Uri.parse((String) schema);
                intent.setData(uri);
                // NEW_TASK allows the start from a non-activity context.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
            return true;
        }
        catch(Exception e)
        {
            // Any failure runs the configured failaction, built with the same content. Its result
            // becomes this action's result.
            if (configJson.has("failaction"))
            {
                try
                {
                    JSONObject fallbackActionJson = configJson.getJSONObject("failaction");
                    return new Action.ActionBuilder().fromJson(context, fallbackActionJson, overrideContent, true).execute(context);
                }
                catch(JSONException e1)
                {
                    // A failaction that is not a JSON object is logged, and the action fails.
                    Logger.error(e1,"Could not resolve failaction in config:\n%s.", configJson);
                }
            }

            return false;
        }
    }

}
