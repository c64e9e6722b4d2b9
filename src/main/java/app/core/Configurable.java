/*
 * Receives a JSON object of settings for the implementing object.
 */
package app.core;

import org.json.JSONObject;

public interface Configurable {
    void setConfiguration(JSONObject config);
}
