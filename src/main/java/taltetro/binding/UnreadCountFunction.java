package taltetro.binding;

import android.content.Context;

import java.util.Set;

import app.content.Content;
import app.core.ReadTracker;
import app.util.SetUtils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UnreadCountFunction implements Resolver {

    @Override public Set getDependencies(BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        return SetUtils.setOf(keyBinding.optString(key));
    }

    /**
     * The key may hold an array of GUID sources whose unread counts are summed, so counts 2 and 3
     * give 5. If it is not an array, getJSONArray throws and the value is treated as a single GUID
     * source.
     */
    @Override public Object evaluate(Context context, BindingResolver resolver, JSONObject keyBinding, Content input, String key) {
        int count = 0;
        try {
            JSONArray guids = keyBinding.getJSONArray(key);
            for(int i = 0; i < guids.length(); i++) {
                String guid = BindingResolver.resolveTextSource(context, guids.optString(i), input);
                count += ReadTracker.getInstance(context).getUnreadCount(guid);
            }
        } catch (JSONException ex) {
            String guid = BindingResolver.resolveTextSource(context, keyBinding.optString(key), input);
            count = ReadTracker.getInstance(context).getUnreadCount(guid);
        }
        return count;
    }

    @Override public String type() {
        return "unreadcount";
    }


}
