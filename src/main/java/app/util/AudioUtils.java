package app.util;

import android.content.Context;

import java.io.File;
import java.io.IOException;

@SuppressWarnings("unused")
public abstract class AudioUtils {

	/**
	 * Create temporary media file
	 */
	public static File createTempAudioFile(Context context) throws IOException {
		// createTempFile adds a generated part between prefix and suffix, so names do not clash.
		return File.createTempFile("tmp_media-", ".m4a", context.getExternalCacheDir());
	}

	/**
	 * Get bits for given quality level 0 - 100. Defaults to 24bit.
	 *
	 * @param quality quality level 0-100(max)
	 */
	public static int getSampleBits(int quality) {
		// Quality up to 40 gives 8 bits, 41 to 60 gives 16, and above that 24. Out-of-range values
		// fall into the end bands.
		if (quality <= 40) return 8;
		if (quality <= 60) return 16;
		return 24;
	}

	/**
	 * Get frame size (in bits (not bytes)) for given quality level 0 - 100. Defaults to max frame size.
	 *
	 * @param quality quality level 0-100(max)
	 */
	public static int getFrameSize(int quality, int channelCount) {
		// Example: quality 50 with 2 channels gives 16 × 2 = 32 bits.
		return getSampleBits(quality) * channelCount;
	}

	/**
	 * Get channel count for given quality level 0 - 100. Defaults to stereo.
	 *
	 * @param quality quality level 0-100(max)
	 */
	public static int getChannelCount(int quality) {
		if (quality <= 40) return 1;
		return 2;
	}

	/**
	 * Get sample rate for given quality level 0 - 100. Defaults to 48kHz.
	 *
	 * @param quality quality level 0-100(max)
	 */
	public static int getSampleRate(int quality) {
		// Bands are 20/40/60/80. For example, quality 70 gives 44100 Hz.
		if (quality <= 20) return 8000;
		if (quality <= 40) return 22050;
		if (quality <= 60) return 32000;
		if (quality <= 80) return 44100;
		return 48000;
	}

}
