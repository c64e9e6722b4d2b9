/*
 * Process-wide registry of MediaRecorder, MediaPlayer and duration entries keyed by any
 * caller-supplied object, so one key returns the same instance until release() drops it. Players
 * and recorders are created on first lookup.
 */
package app.form;

import android.media.MediaPlayer;
import android.media.MediaRecorder;

import java.util.HashMap;
import java.util.Map;

public abstract class MediaResources {


	private static Map recorders = new HashMap();


	private static Map durations = new HashMap();


	private static Map players = new HashMap();


	/**
	 * Releases and forgets both the recorder and the player for the key; a stored duration is
	 * kept.
	 */
	public static void release(Object key) {
		MediaRecorder recorder = (MediaRecorder) recorders.get(key);

		if (recorder != null) {
			recorder.release();
			recorders.remove(key);
		}

		MediaPlayer player = (MediaPlayer) players.get(key);

		if (player != null) {
			player.release();
			players.remove(key);
		}
	}


	public static MediaPlayer getPlayer(Object key) {
		if (!players.containsKey(key)) {
			players.put(key, new MediaPlayer());
		}

		return (MediaPlayer) players.get(key);
	}


	public static MediaRecorder getRecorder(Object key) {
		if (!recorders.containsKey(key)) {
			recorders.put(key, new MediaRecorder());
		}

		return (MediaRecorder) recorders.get(key);
	}


	public static long getDuration(Object key) {
		// Call hasDuration first: a missing key leaves null to unbox, which throws
		// NullPointerException.
		return (long) durations.get(key);
	}


	public static boolean hasDuration(Object key) {
		return durations.containsKey(key);
	}


	public static void setDuration(Object key, boolean hasDuration, long duration) {
		if (hasDuration) {
			durations.put(key, duration);
		} else {
			durations.remove(key);
		}
	}

}
