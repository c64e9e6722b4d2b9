package app.action;

import android.content.Context;
import android.net.Uri;
import android.util.Log;

import java.util.Set;

import app.content.ProviderPoker;
import se.lanteno.taltetro.Action;

/**
 * Passes the action parameter as a Uri to a content provider.
 * The host part of the Uri selects the provider.
 */
public class ContentProviderPokeAction extends AbstractActionHandler {
    private static final String TAG = "f";

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"content-provider-poke"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        // Any failure, including a null or malformed parameter, is logged and reported as false
        // rather than thrown.
        try {
            Uri uri = Uri.parse(action.getParameter());
            // The provider receives the full Uri string, not only its path.
            ProviderPoker.forHost(context, uri.getHost()).poke(uri.toString());
            return true;
        } catch (Exception e) {
            Log.w(TAG, "content-provider-poke failed to handle: " + action.getParameter());
        }
        return false;
    }
}
