/*
 * Records a single local override of one content value. The parameter JSON gives the content name,
 * uid, key and value, and they go as they are to the shared ContentModificationStore. A missing
 * JSON or any exception returns false.
 */
package app.action;

import android.content.Context;
import android.util.Log;

import java.util.Set;

import app.content.ContentModificationStore;
import app.util.SetUtils;
import org.json.JSONException;
import org.json.JSONObject;
import se.lanteno.taltetro.Action;

public class UpdateLocalContentHandler extends AbstractActionHandler
{
    private static final String TAG = "s0";
    private final static Set ACTIONS = SetUtils.setOf("update-local-content");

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
            JSONObject json = action.getParameterJson();
            if (json == null)
            {
                return false;
            }

            // optString with a null default passes null, not an empty string, for a missing key,
            // so the store can receive nulls.
            String contentName = json.optString("content", null);
            String uid = json.optString("uid", null);
            String key = json.optString("key", null);
            String value = json.optString("value", null);

            ContentModificationStore.getInstance().setModification(contentName, uid, key, value);
            return true;
        }
        catch (Exception e)
        {
            // Exceptions from parsing or from the store are only logged, and the action is
            // reported as not handled.
            Log.e(TAG, "Failed to update local content", e);
        }

        return false;
    }

}
