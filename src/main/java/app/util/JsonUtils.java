/*
 * Static helpers over org.json objects and arrays. They cover shallow and recursive merging,
 * dot-separated path lookups, sorting arrays of objects by a numeric key, re-parsing JSON stored
 * as string values, and conversions between arrays, lists and string sets. Merges build a new
 * result object, so the top-level inputs are left unchanged. The path getters share
 * getJsonObjectByPath, which walks every segment but the last. Both sorts turn the array into a
 * list of objects, sort it with a private comparator and build a new array.
 */
package app.util;

import android.net.Uri;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.logging.Logger;

@SuppressWarnings("unused")
public abstract class JsonUtils {

	/**
	 * Shallow copy: each key of source is put into target, overwriting any existing value, and
	 * nested values are shared. A null on either side does nothing.
	 */
	private static void copyKeys(JSONObject source, JSONObject target) {
		if (source == null || target == null) {
			return;
		}

		Iterator<String> it = source.keys();

		while (it.hasNext()) {
			try {
				String key = it.next();
				target.put(key, source.opt(key));
			} catch (JSONException e) {
				Logger.error(e, "Could not merge request with response");
			}
		}
	}

	/**
	 * Both arrays must hold only objects, or toObjectList throws. The result holds the first
	 * array's objects followed by the second's, e.g. [a,b] and [c] give [a,b,c].
	 */
	public static JSONArray concatArrays(JSONArray first, JSONArray second) throws JSONException {
		List<JSONObject> firstList = toObjectList(first);
		List<JSONObject> secondList = toObjectList(second);

		firstList.addAll(secondList);

		return toJsonArray(firstList);
	}

	/**
	 * Recursive merge in which source wins. Where both sides hold an object under the same key,
	 * the target's entry is replaced by a fresh copy with the source object merged into it, so the
	 * target's original nested object is not modified. For any other value, the source's value
	 * simply overwrites.
	 */
	private static void mergeNested(JSONObject source, JSONObject target) {
		if (source == null || target == null) {
			return;
		}

		Iterator<String> it = source.keys();
		while (it.hasNext()) {
			try {
				String key = it.next();

				JSONObject targetEntry = target.optJSONObject(key);
				JSONObject sourceEntry = source.optJSONObject(key);

				if (targetEntry != null && sourceEntry != null) {
					JSONObject entryCopy = new JSONObject();
					copyKeys(targetEntry, entryCopy);
					mergeNested(source.optJSONObject(key), entryCopy);
					target.put(key, entryCopy);
				} else {
					target.put(key, source.opt(key));
				}
			} catch (JSONException e) {
				Logger.error(e, "Could not merge request with response");
			}
		}
	}

	/**
	 * Deep merge with source taking precedence, e.g. target {a:{x:1,y:2},b:1} and source {a:{y:3}}
	 * give {a:{x:1,y:3},b:1}.
	 */
	public static JSONObject merge(JSONObject source, JSONObject target) {
		JSONObject result = new JSONObject();

		copyKeys(target, result);
		mergeNested(source, result);

		return result;
	}

	/**
	 * Splits the path at the last dot: the part before it is resolved by getJsonObjectByPath and
	 * the final segment is read with optJSONArray, so a missing or non-array value gives null.
	 */
	public static JSONArray getJsonArrayByPath(JSONObject json, String path) {
		if (path == null) {
			return null;
		}

		int lastIndexOfDot = path.lastIndexOf(".");

		if (lastIndexOfDot == -1) {
			return json.optJSONArray(path);
		}

		String objectPath = path.substring(0, lastIndexOfDot);
		JSONObject object = getJsonObjectByPath(json, objectPath);

		String entryKey = path.substring(lastIndexOfDot + 1);

		return object != null ? object.optJSONArray(entryKey) : null;
	}

	public static JSONObject getJsonObjectByPath(JSONObject json, String path) {
		if (json == null || path == null) {
			return null;
		}

		final String[] keys = path.split("\\.");
		int traverses = keys.length;

		if (traverses == 0) {
			return null;
		}

		try {
			// Every segment but the last must name an object; getJSONObject throws on a missing or
			// non-object value, which ends the walk with null.
			for (int i = 0; i < traverses - 1; i++) {
				json = json.getJSONObject(keys[i]);
			}
		} catch (JSONException e) {
			return null;
		}

		return json.optJSONObject(keys[keys.length - 1]);
	}

	/**
	 * Resolves like getJsonArrayByPath but reads the last segment with optString, which gives an
	 * empty string for a missing key. Null comes back only for a null argument or an unresolved
	 * parent path.
	 */
	public static String getStringByPath(JSONObject json, String path) {
		if (path != null && json != null) {
			int lastIndexOfDot = path.lastIndexOf(".");

			if (lastIndexOfDot == -1) {
				return json.optString(path);
			}

			JSONObject object = getJsonObjectByPath(json, path.substring(0, lastIndexOfDot));

			if (object != null) {
				String entryKey = path.substring(lastIndexOfDot + 1);
				return object.optString(entryKey);
			}
		}

		return null;
	}

	/**
	 * All elements must be objects. Those without an int under key compare as Integer.MAX_VALUE
	 * and so sort to the end, and because Collections.sort is stable, ties keep their original
	 * order.
	 */
	public static JSONArray sortJsonArray(JSONArray array, final String key) throws JSONException {
		final List<JSONObject> jsonValues = new ArrayList<JSONObject>();

		for (int i = 0; i < array.length(); i++) {
			jsonValues.add(array.getJSONObject(i));
		}

		Collections.sort(jsonValues, new IntKeyComparator(key));

		JSONArray sortedArray = new JSONArray();

		for (JSONObject jsonObject : jsonValues) {
			sortedArray.put(jsonObject);
		}

		return sortedArray;
	}

	public static boolean isEmptyJson(JSONObject json) {
		return json == null || json.length() == 0;
	}

	/**
	 * Shallow merge in which a wins: b's keys are copied first and a's then overwrite them, e.g. a
	 * {x:1} and b {x:2,y:3} give {x:1,y:3}.
	 */
	public static JSONObject mergeObjects(JSONObject a, JSONObject b) {
		JSONObject result = new JSONObject();

		copyKeys(b, result);
		copyKeys(a, result);

		return result;
	}

	/**
	 * Re-parses elements that hold JSON text: a string starting with { or [ is parsed recursively
	 * and replaces the element. A failed nested parse is logged and the raw string is kept.
	 */
	public static JSONArray parseJsonArray(String source) throws JSONException {
		if (source == null) {
			return null;
		}

		JSONArray array = new JSONArray(source);

		for (int i = 0; i < array.length(); i++) {
			String s = array.getString(i);
			try {
				if (s.startsWith("{")) {
					array.put(i, parseJsonObject(s));
				} else if (s.startsWith("[")) {
					array.put(i, parseJsonArray(s));
				} else {
					array.put(i, s);
				}
			} catch (JSONException e) {
				Logger.debug("Failed to parse JSON from %s", s);
				array.put(i, s);
			}
		}

		return array;
	}

	/**
	 * Works the same way for objects: a string value beginning with { or [ is replaced by the
	 * parsed object or array, e.g. the text {"b":"c"} becomes the object {"b":"c"}. Other values
	 * are left as they were.
	 */
	public static JSONObject parseJsonObject(String source) throws JSONException {
		if (source == null) {
			return null;
		}

		JSONObject object = new JSONObject(source);

		Iterator<String> it = object.keys();

		while (it.hasNext()) {
			String key = it.next();
			String val = object.getString(key);
			try {
				if (val.startsWith("{")) {
					object.put(key, parseJsonObject(val));
				} else if (val.startsWith("[")) {
					object.put(key, parseJsonArray(val));
				}
			} catch (JSONException e) {
				Logger.debug("Failed to parse JSON from %s", val);
			}

			if (!object.has(key)) {
				object.put(key, val);
			}
		}

		return object;
	}

	/**
	 * Returns a new array without the element at index. An index outside 0 to length-1 yields a
	 * full copy, and the source is not changed.
	 */
	public static JSONArray removeAt(JSONArray source, int index) {
		JSONArray result = new JSONArray();

		for (int i = 0; i < source.length(); i++) {
			if (i == index) {
				continue;
			}
			result.put(source.opt(i));
		}

		return result;
	}

	/**
	 * Sorts by a long value under key, ascending or descending. A null or empty key returns the
	 * same source instance unsorted, and an object whose value is missing or not a long compares
	 * as equal.
	 */
	public static JSONArray sortArray(JSONArray source, String key, boolean asc) throws JSONException {
		if (source == null) {
			return null;
		}

		if (key == null || key.length() == 0) {
			return source;
		}

		List<JSONObject> objects = toObjectList(source);

		Collections.sort(objects, new DirectedLongComparator(key, asc));

		return toJsonArray(objects);
	}

	private static JSONArray toJsonArray(List<JSONObject> list) {
		JSONArray jsonArray = new JSONArray();
		for (JSONObject jsonObject : list) {
			jsonArray.put(jsonObject);
		}
		return jsonArray;
	}

	public static JSONArray setToJsonArray(Set<String> set) {
		JSONArray result = new JSONArray();
		for (String s : set) {
			result.put(s);
		}
		return result;
	}

	public static List<JSONObject> toObjectList(JSONArray params) throws JSONException {
		List<JSONObject> objects = new ArrayList<JSONObject>();

		for (int i = 0; i < params.length(); i++) {
			objects.add(params.getJSONObject(i));
		}
		return objects;
	}

	public static JSONObject uriToJson(Uri data, String lastPathKey, String... extra) {
		JSONObject json = new JSONObject();

		try {
			json.put(lastPathKey, data.getLastPathSegment());

			for (String key : extra) {
				json.put(key, data.getQueryParameter(key));
			}
		} catch (JSONException e) {
			Logger.info("Could not create JSONObject from Uri: %s", data);
		}

		return json;
	}

	/**
	 * A null array gives an empty set, and duplicate strings collapse to one entry.
	 */
	public static Set<String> toStringSet(JSONArray array) throws JSONException {
		Set<String> result = new HashSet<String>();

		if (array == null) {
			return result;
		}

		int length = array.length();
		for (int i = 0; i < length; i++) {
			result.add(array.getString(i));
		}

		return result;
	}

	private static class IntKeyComparator implements Comparator<JSONObject> {
		private final String key;

		IntKeyComparator(String key) {
			this.key = key;
		}

		@Override
		public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
			int valueA = jsonObjectA.optInt(key, Integer.MAX_VALUE);
			int valueB = jsonObjectB.optInt(key, Integer.MAX_VALUE);

			return Integer.compare(valueA, valueB);
		}
	}

	private static class DirectedLongComparator implements Comparator<JSONObject> {
		private final String key;
		private final boolean asc;

		DirectedLongComparator(String key, boolean asc) {
			this.key = key;
			this.asc = asc;
		}

		@Override
		public int compare(JSONObject jsonObjectA, JSONObject jsonObjectB) {
			try {
				long valueA = jsonObjectA.getLong(key);
				long valueB = jsonObjectB.getLong(key);

				if (valueA > valueB) {
					return asc ? 1 : -1;
				} else if (valueA < valueB) {
					return asc ? -1 : 1;
				}
			} catch (JSONException e) {
				Logger.debug("Could not parse ");
			}

			return 0;
		}
	}
}
