/*
 * Config type for frame containers that adds nothing to SubviewContainerConfig.
 */
package app.layout;

import android.content.Context;

import org.json.JSONObject;

public class ScrollAttributes extends SubviewContainerConfig
{
    public ScrollAttributes(Context context, JSONObject json)
    {
        super(context, json);
    }
}
