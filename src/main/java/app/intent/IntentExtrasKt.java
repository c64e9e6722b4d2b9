/*
 * Fetches mandatory extras from an Intent. It throws IllegalStateException naming the key when the
 * extras bundle is absent or the value is missing or of the wrong type.
 */
package app.intent;

import android.content.Intent;
import android.os.BaseBundle;

public abstract class IntentExtrasKt {
    public static final String requireStringExtra(Intent intent, String key) {
        BaseBundle baseBundle = intent.getExtras();
        Object obj = null;
        Object object;
        if (baseBundle != null) {
            // Bundle.getString returns null for a non-String value, so that case also ends in the
            // throw below.
            object = baseBundle.getString(key);
        } else {
            object = null;
        }
        if (object instanceof String) {
            obj = object;
        }

        if (obj != null) {
            object = obj;
        } else {
            throw new IllegalStateException(key + " is required for this Intent.");
        }
        return (String) object;
    }

    public static final int requireIntExtra(Intent intent, String key) {
        BaseBundle baseBundle = intent.getExtras();
        Object object = null;
        Object object_val = null;
        if (baseBundle != null) {
            object_val = baseBundle.get(key);
        }
        // Only a boxed Integer passes; a Long or a String stored under the key throws.
        if (object_val instanceof Integer) {
            object = object_val;
        }
        if (object != null) {
            return (Integer) object;
        } else {
            throw new IllegalStateException(key + " is required for this Intent.");
        }

    }
}
