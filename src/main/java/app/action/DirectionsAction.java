/*
 * Opens directions to the destination given in the parameter. It builds a maps web URL with the
 * encoded destination as the daddr query value and launches it as a view intent. URL handling is
 * offered only when a maps viewer is available, and perform returns false when the parameter is
 * empty or encoding fails.
 */
package app.action;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.util.Log;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Set;

import app.core.IntentAvailability;
import app.util.IntentLauncher;
import app.util.SetUtils;
import se.lanteno.taltetro.Action;

/**
 * Open the default Maps viewer to display directions to a specified location
 * <p><b>Parameter</b>: The destination location</p>
 */
public class DirectionsAction extends AbstractActionHandler {
    private static final Set DIRECTIONS_SCHEMES = SetUtils.setOf("directions");
    private static final String TAG = DirectionsAction.class.getSimpleName();
    
    @Override
    public Set getHandledActions() {
        return DIRECTIONS_SCHEMES;
    }

    @Override
    public boolean handleUrl(Context context, String action) {
        // Both conditions must hold: the action name must be exactly directions, and the device
        // must be able to open maps.
        return DIRECTIONS_SCHEMES.contains(action) && IntentAvailability.canOpenMaps(context);
    }

    @Override
	protected boolean perform(Context context, Action action) {
        boolean status = false;
        
        // A null or empty destination skips the launch and leaves the status false.
        if (!TextUtils.isEmpty(action.getParameter())) {
            try {
                // Encoding keeps spaces and separators valid inside the query, so "Main St 1"
                // becomes "Main+St+1".
                Uri uri = Uri.parse("http://maps.google.com/maps?daddr=" + URLEncoder.encode(action.getParameter(), "utf-8"));
                IntentLauncher.launchIntent(context, Intent.ACTION_VIEW, uri);
                status = true;
            } catch (UnsupportedEncodingException ex) {
                Log.e(TAG, "Could not create URI", ex);
            }
        }
        
	    return status;
	}
}
