/*
 * Builds a HashSet from varargs, casting each value unchecked; duplicate values collapse.
 */
package app.util;

import java.util.HashSet;
import java.util.Set;

@SuppressWarnings("unused")
public abstract class SetUtils {

	public static <T> Set<T> setOf(Object... values) {
		HashSet<T> result = new HashSet<T>();
		for (Object el : values) {
			result.add((T) el);
		}
		return result;
	}
}
