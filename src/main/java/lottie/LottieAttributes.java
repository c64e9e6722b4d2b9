package lottie;

import app.cells.LayoutConfig;

import android.animation.ValueAnimator;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import app.core.Theme;

import org.json.JSONObject;

/**
 * Configures a {@link LottieAnimationView} view.
 */
public class LottieAttributes extends LayoutConfig implements View.OnAttachStateChangeListener {

    private final boolean autoplay;
    private final boolean loop;
    private final int repeatMode;
    private final int speed;
    private final float playbackSpeed;

    /**
     * Constructs a new animation configuration.
     * 
     * @param context to lookup required resources from
     * @param model to acquire configuration from
     */
    public LottieAttributes(Context context, JSONObject model) {
        super(context, model);

        autoplay = model.optBoolean("autoplay", false);
        loop = model.optBoolean("loop", false);
        // The "autoreverse" flag only changes playback when "loop" is set, because with a repeat
        // count of 0 the animator never repeats.
        repeatMode = model.optBoolean("autoreverse", false) ? ValueAnimator.REVERSE : ValueAnimator.RESTART;
        // Speed is also read as a float, so a fractional value such as 1.5 in the model is kept.
        speed = model.optInt("speed", 1);
        playbackSpeed = (float) model.optDouble("speed", 1);
    }

    /**
     * Applies the lottie configuration to the view.
     */
    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        // The base layout is applied before this check, so a wrong view type fails only after its
        // layout params were already set.
        if (!(view instanceof LottieAnimationView)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
        }

        LottieAnimationView lottie = (LottieAnimationView) view;
        lottie.setRepeatCount(loop ? ValueAnimator.INFINITE : 0);
        lottie.setRepeatMode(repeatMode);
        lottie.setSpeed(playbackSpeed);

        if (autoplay) {
            // Once registered, the listener acts again on every later attach and detach of the
            // view.
            view.addOnAttachStateChangeListener(this);
            // the view may already be attached, so start right away
            if (view.getWindowToken() != null) {
                lottie.playAnimation();
            }
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        // Views other than LottieAnimationView are ignored, matching the type check in apply.
        if (view instanceof LottieAnimationView) {
            ((LottieAnimationView) view).playAnimation();
        }
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        if (view instanceof LottieAnimationView) {
            ((LottieAnimationView) view).cancelAnimation();
        }
    }

}
