/*
 * Plays a short vibration chosen by the parameter: success, warning, error, heavy, medium, or
 * anything else as the lightest default. On API 26 and later it builds a VibrationEffect; on older
 * versions it plays a raw on/off timing pattern once.
 */
package app.action;

import android.content.Context;
import android.os.Build;
import android.os.VibrationEffect;

import java.util.Set;

import app.util.SetUtils;
import app.util.VibrationUtils;
import se.lanteno.taltetro.Action;

/**
 * Send a haptic feedback value to the device's vibration engine.
 */
public class HapticAction extends AbstractActionHandler {
	private static final Set ACTIONS = SetUtils.setOf("haptic");
	
	@Override
	public Set getHandledActions() {
		return ACTIONS;
	}

    @Override
	public boolean handleUrl(Context context, String action) {
        return VibrationUtils.canVibrate(context);
	}
	
	@Override
	protected boolean perform(Context context, Action action) {
		final String param = action.getParameter();
		// VibrationEffect exists only from Android O (API 26), so older devices take the pattern
		// branch below.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            VibrationEffect effect;
			if ("success".equals(param)) {
                // Waveform timings alternate off and on in milliseconds: wait 0, buzz 10, pause
                // 100, buzz 10 gives a double tap, and repeat index -1 plays it only once.
                effect = VibrationEffect.createWaveform(new long[]{0L, 10L, 100L, 10L}, -1);
			} else if ("warning".equals(param)) {
                effect = VibrationEffect.createWaveform(new long[]{0L, 15L, 100L, 10L}, -1);
			} else if ("error".equals(param)) {
                effect = VibrationEffect.createWaveform(new long[]{0L, 10L, 100L, 10L, 100L, 20L}, -1);
			} else if ("heavy".equals(param)) {
                // One-shot amplitude runs from 1 to 255, so heavy (255), medium (128) and the
                // default (64) differ only in strength at the same 15 ms length.
                effect = VibrationEffect.createOneShot(15L, 255);
			} else if ("medium".equals(param)) {
                effect = VibrationEffect.createOneShot(15L, 128);
			} else {
                effect = VibrationEffect.createOneShot(15L, 64);
			}
            return VibrationUtils.vibrateEffect(context, effect);
		} else {
            // Without amplitude control, strength is approximated by longer buzzes; for example,
            // heavy vibrates 40 ms against 20 ms for the default.
            long[] pattern;
			if ("success".equals(param)) {
                pattern = new long[]{0L, 20L, 100L, 20L};
			} else if ("warning".equals(param)) {
                pattern = new long[]{0L, 40L, 100L, 20L};
			} else if ("error".equals(param)) {
  				pattern = new long[]{0L, 20L, 100L, 20L, 100L, 60L};
            } else if ("heavy".equals(param)) {
                pattern = new long[]{0L, 40L};
			} else if ("medium".equals(param)) {
                pattern = new long[]{0L, 30L};
			} else {
                pattern = new long[]{0L, 20L};
			}
            return VibrationUtils.vibratePatternOnce(context, pattern);
		}
	}
}
