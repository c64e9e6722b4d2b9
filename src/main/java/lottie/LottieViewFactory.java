/*
 * Builds a LottieAnimationView from a JSON model. LottieAttributes read from the model configure
 * the view together with the theme from ThemeLoader, and the same attributes constrain its
 * measuring.
 */
package lottie;

import app.cells.ViewFactory;

import android.content.Context;
import android.util.Pair;
import android.view.View;
import android.view.ViewGroup;

import com.airbnb.lottie.LottieAnimationView;

import app.cells.CellManager;
import app.core.ThemeLoader;

import org.json.JSONObject;

/**
 * Create a new {@link LottieAnimationView} based on a {@link JSONObject}
 */
public class LottieViewFactory implements ViewFactory {

    @Override
    public View create(CellManager cellManager, Context context, JSONObject model, ViewGroup parent,
                       ViewGroup.LayoutParams params, int flags) {

        LottieAttributes config = new LottieAttributes(context, model);

        LottieAnimationView view = new LottieAnimationView(context) {
            @Override
            protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
                super.onMeasure(widthMeasureSpec, heightMeasureSpec);
                // After the normal measure pass, the config may return adjusted measure specs. A
                // non-null pair triggers a second measure with them, while null keeps the first
                // result.
                Pair<Integer, Integer> constrained = config.measure(this, widthMeasureSpec, heightMeasureSpec);
                if (constrained != null) {
                    super.onMeasure(constrained.first, constrained.second);
                }

            }
        };
        // The attributes are applied before the view is returned, so the repeat mode, speed and an
        // autoplay listener are in place before the view is attached.
        config.apply(view, params, ThemeLoader.getTheme(context));

        return view;
    }
}
