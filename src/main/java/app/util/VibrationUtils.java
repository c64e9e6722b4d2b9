/*
 * Wraps the system Vibrator so that each vibration call first checks that the device has a
 * vibrator and that the VIBRATE permission is granted, and does nothing otherwise.
 */
package app.util;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.VibrationEffect;
import android.os.Vibrator;

public abstract class VibrationUtils {

	/**
	 * Check if vibrator exists on device and app has permissions to access it
	 *
	 * @return true if the device can vibrate and the permission is granted
	 */
	public static boolean canVibrate(Context ctx) {
		return ((Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE)).hasVibrator() && hasVibratePermission(ctx);
	}

	private static boolean hasVibratePermission(Context ctx) {
		return ctx.checkCallingOrSelfPermission(Manifest.permission.VIBRATE) == PackageManager.PERMISSION_GRANTED;
	}

	/**
	 * repeat is the pattern index to loop from, or -1 for a single pass; a looping pattern
	 * continues until the vibrator is cancelled.
	 */
	public static void vibratePattern(Context ctx, long[] pattern, int repeat) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator() && hasVibratePermission(ctx)) {
			vibrator.vibrate(pattern, repeat);
		}
	}

	/**
	 * Returns whether the vibration was started, and false when either check fails.
	 */
	public static boolean vibrateEffect(Context ctx, VibrationEffect effect) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator() && hasVibratePermission(ctx)) {
			vibrator.vibrate(effect);
			return true;
		}
		return false;
	}

	public static boolean vibratePatternOnce(Context ctx, long[] pattern) {
		Vibrator vibrator = (Vibrator) ctx.getSystemService(Context.VIBRATOR_SERVICE);
		if (vibrator.hasVibrator() && hasVibratePermission(ctx)) {
			// -1 plays the pattern once without repeating.
			vibrator.vibrate(pattern, -1);
			return true;
		}
		return false;
	}
}
