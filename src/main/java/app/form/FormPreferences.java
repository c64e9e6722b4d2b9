/*
 * Static helpers that store form JSON strings by id in the private "persistForm" shared
 * preferences. Writes use commit, so they finish before returning.
 */
package app.form;

import android.content.Context;

public abstract class FormPreferences {

	public static String get(Context context, String id) {
		// Null when nothing is stored under id.
		String val = context.getSharedPreferences("persistForm", Context.MODE_PRIVATE).getString(id, null);
		return val;
	}
	
	public static void put(Context context, String id, String json) {
		context.getSharedPreferences("persistForm", Context.MODE_PRIVATE).edit().putString(id, json).commit();
	}	
	
	public static void remove(Context context, String id) {
		context.getSharedPreferences("persistForm", Context.MODE_PRIVATE).edit().remove(id).commit();
	}
	
	public static void clearAll(Context context) {
		context.getSharedPreferences("persistForm", Context.MODE_PRIVATE).edit().clear().commit();
	}
}
