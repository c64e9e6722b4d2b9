/*
 * Small string helpers for capitalizing the first letter and formatting byte counts.
 */
package app.util;

import android.text.TextUtils;

public abstract class StringUtils {

	public static String capitalize(String s) {
		if (TextUtils.isEmpty(s)) {
			return s;
		}
		return s.substring(0, 1).toUpperCase() + s.substring(1);
	}

	public static String formatFileSize(long size) {
		final long unit = 1024;
		try {
			if (size < unit) {
				return size + " B";
			}
			// exp picks the power of 1024, e.g. 1536 gives 1, which prints 1.5 kB.
			int exp = (int) (Math.log(size) / Math.log(unit));
			String pre = ("kMGTPE").charAt(exp - 1) + "";
			return String.format("%.1f %sB", size / Math.pow(unit, exp), pre);
		} catch (Exception e) {
			// Fall-back to byte size
			return size + "";
		}
	}
}
