/*
 * Saves and loads raw byte arrays under a string key, using a Context.
 */
package app.core;

import android.content.Context;

public interface PersistHandler {
	void saveBytes(Context context, String key, byte[] bytes);
	byte[] loadBytes(Context context, String key);
}
