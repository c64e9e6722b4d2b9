package se.lanteno.taltetro.statistics;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

/**
 * One batch of recorded actions for upload, with the database ids of its rows, and the platform
 * name sent in the "x-taltetro-platform" header.
 */
public class PlatformInfo {

    private final JSONArray actions;
    private final Long[] ids;

    public PlatformInfo(JSONArray actions, Long[] ids) {
        this.actions = actions;
        this.ids = ids;
    }

    public static String getPlatform() {
        return "android";
    }

    /**
     * Null when the batch holds no actions, so there is nothing to upload.
     */
    public JSONObject buildPayload(Context context) {
        if (actions.length() == 0) {
            return null;
        }
        JSONObject payload = new JSONObject();
        try {
            payload.put("platform", getPlatform());
            payload.put("application", context.getPackageName());
            payload.put("actions", actions);
        } catch (JSONException e) {
            Logger.error(e, "Could not build statistics payload");
            return null;
        }
        return payload;
    }

    public Long[] getIds() {
        return ids;
    }
}
