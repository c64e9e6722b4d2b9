package app.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import se.lanteno.taltetro.TaltetroApplication;

@SuppressWarnings("unused")
public abstract class PlayerUtils {

	/**
	 * Returns null when context is null or its application context is not a TaltetroApplication.
	 */
	public static MediaPlayer getAppPlayer(Context context) {
		if (context == null) {
			return null;
		}

		// The application context is checked, so the call works from any Activity or Service.
		context = context.getApplicationContext();

		if (!(context instanceof TaltetroApplication)) {
			return null;
		}

		return ((TaltetroApplication) context).acquireMediaPlayer();
	}

	/*
		SILENT = 0,			// no sound
		VIBRATE = 1,		// vibrate on calls / messages / notifications
		NORMAL = 2			// sound enabled
	 */
	public static boolean isRingerNormal(Context context) {
		// Context must be non-null.
		AudioManager audio = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
		return audio.getRingerMode() == AudioManager.RINGER_MODE_NORMAL;
	}
}
