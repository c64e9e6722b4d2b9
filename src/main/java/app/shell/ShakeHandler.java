/*
 * Ties a ShakeDetector to an action configured in root.json. The constructor registers itself as
 * the detector's listener and loads the action and parameter. start registers the detector only
 * when canShake passes, and stop unregisters it. Each shake re-checks the action, vibrates, and
 * executes it with an isShakeAction extra.
 */
package app.shell;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import app.util.VibrationUtils;

import app.core.LinkHandler;
import app.core.ResourceAccess;
import app.core.ShakeDetector;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ActionRegistry;

import org.json.JSONObject;

public class ShakeHandler implements ShakeDetector.ShakeListener {

    private static final String TAG = "f";
    private final Context context;
    private final ShakeDetector shakeDetector;
    private String shakeAction;
    private String shakeParameter;

    public ShakeHandler(Context context) {
        this.context = context;
        shakeDetector = new ShakeDetector(context);
        shakeDetector.setListener(this);
        loadConfig();
    }

    /**
     * Can the shake handler be active?
     *
     * @return whether a shake action is configured and can be handled
     */
    private boolean canShake() {
        // The action to trigger must be there, and an action handler for it.
        LinkHandler linkHandler = ActionRegistry.getInstance();
        // The boolean from handleUrl is what decides whether an action handler exists for the
        // configured action.
        return shakeAction != null && linkHandler.handleUrl(context, shakeAction);
    }

    @Override
    public void onShake() {
        // Repeats the canShake check on each shake, because loadConfig may have changed the action
        // since start.
        if (shakeAction == null || !ActionRegistry.getInstance().handleUrl(context, shakeAction))
            return;

        // Produce a vibration message.
        long[] pattern = {0, 150, 75, 150};

        // Try vibrating with the pattern.
        VibrationUtils.vibratePattern(context, pattern, -1);

        // The extra lets the executed action tell that it was triggered by a shake.
        Bundle bundle = new Bundle();
        bundle.putBoolean("isShakeAction", true);
        new Action.ActionBuilder().setAction(shakeAction).setParameter(shakeParameter).setExtra(bundle).execute(context);
    }

    public void stop() {
        shakeDetector.unregister();
    }

    public void loadConfig() {
        ResourceAccess res = new ResourceAccess(context);
        try {
            JSONObject menuJson = new JSONObject(res.readString("root.json"));
            // optString returns an empty string for a missing key, not null, so an absent setting
            // still reaches handleUrl.
            shakeAction = menuJson.optString("shakeaction");
            shakeParameter = menuJson.optString("shakeparameter");
        } catch (Exception e) {
            // On any failure the previous values are kept; on first load they stay null, so
            // canShake returns false.
            Log.e(ShakeHandler.TAG, "Could not check for shake action", e);
        }
    }

    public void start() {
        if (canShake()) {
            // Without a handled action the detector is never registered, so onShake cannot fire.
            shakeDetector.register();
        }
    }

}
