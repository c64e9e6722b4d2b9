/*
 * Configures a loading-indicator view from a cell spec. The constructor reads "style" and replaces
 * a wrap-content width or height with 48dp. apply builds the matching indicator and installs it on
 * the LoadingOverlay, and applyTheme sets its color. Both apply and applyTheme cast the view to
 * LoadingOverlay, so any other view type throws ClassCastException.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.wang.avi.Indicator;
import com.wang.avi.indicators.*;

import app.cells.LayoutConfig;

import app.core.ViewUtils;
import app.core.Theme;

import org.json.JSONObject;

public class LoaderComponent extends LayoutConfig {
    /**
     * Empty when the spec has no "style", because optString without a fallback returns an empty
     * string; that value selects the default indicator.
     */
    private final String style;

    public LoaderComponent(Context context, JSONObject object) {
        super(context, object);
        style = object.optString("style");

        // Only wrap-content dimensions are replaced; explicit sizes and MATCH_PARENT are kept as
        // LayoutConfig read them. The 48dp size is converted for this context by
        // ViewUtils.dpToPxRounded.
        if (getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setHeight(ViewUtils.dpToPxRounded(context, 48));
        }

        if (getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setWidth(ViewUtils.dpToPxRounded(context, 48));
        }
    }

    /**
     * Maps the "style" string to an indicator by exact, case-sensitive match; an empty or
     * unrecognized style falls back to BallPulseIndicator.
     */
    private Indicator createIndicator() {
        // Each call builds a new indicator, so views never share one.
        Indicator retval = null;

        // For example, "pacman" yields PacmanIndicator, while "Pacman" or " pacman" reach the
        // final else branch.
        if ("ballgridpulse".equals(style)) {
            retval = new BallGridPulseIndicator();
        } else if ("ballcliprotate".equals(style)) {
            retval = new BallClipRotateIndicator();
        } else if ("ballcliprotatepulse".equals(style)) {
            retval = new BallClipRotatePulseIndicator();
        } else if ("squarespin".equals(style)) {
            retval = new SquareSpinIndicator();
        } else if ("ballcliprotatemultiple".equals(style)) {
            retval = new BallClipRotateMultipleIndicator();
        } else if ("ballpulserise".equals(style)) {
            retval = new BallPulseRiseIndicator();
        } else if ("ballrotate".equals(style)) {
            retval = new BallRotateIndicator();
        } else if ("cubetransition".equals(style)) {
            retval = new CubeTransitionIndicator();
        } else if ("ballzigzag".equals(style)) {
            retval = new BallZigZagIndicator();
        } else if ("ballzigzagdeflect".equals(style)) {
            retval = new BallZigZagDeflectIndicator();
        } else if ("balltrianglepath".equals(style)) {
            retval = new BallTrianglePathIndicator();
        } else if ("balltrianglepath".equals(style)) {
            retval = new BallTrianglePathIndicator();
        } else if ("ballscale".equals(style)) {
            retval = new BallScaleIndicator();
        } else if ("linescale".equals(style)) {
            retval = new LineScaleIndicator();
        } else if ("linescaleparty".equals(style)) {
            retval = new LineScalePartyIndicator();
        } else if ("ballscalemultiple".equals(style)) {
            retval = new BallScaleMultipleIndicator();
        } else if ("ballpulsesync".equals(style)) {
            retval = new BallPulseSyncIndicator();
        } else if ("ballbeat".equals(style)) {
            retval = new BallBeatIndicator();
        } else if ("linescalepulseout".equals(style)) {
            retval = new LineScalePulseOutIndicator();
        } else if ("linescalepulseoutrapid".equals(style)) {
            retval = new LineScalePulseOutRapidIndicator();
        } else if ("ballscaleripple".equals(style)) {
            retval = new BallScaleRippleIndicator();
        } else if ("ballscaleripplemultiple".equals(style)) {
            retval = new BallScaleRippleMultipleIndicator();
        } else if ("ballspinfadeloader".equals(style)) {
            retval = new BallSpinFadeLoaderIndicator();
        } else if ("linespinfadeloader".equals(style)) {
            retval = new LineSpinFadeLoaderIndicator();
        } else if ("triangleskewspin".equals(style)) {
            retval = new TriangleSkewSpinIndicator();
        } else if ("pacman".equals(style)) {
            retval = new PacmanIndicator();
        } else if ("ballgridbeat".equals(style)) {
            retval = new BallGridBeatIndicator();
        } else if ("semicirclespin".equals(style)) {
            retval = new SemiCircleSpinIndicator();
        } else {
            // No "ballpulse" entry exists, so that name, an empty style and any unmatched style
            // all land here.
            retval = new BallPulseIndicator();
        }

        return retval;
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        // Layout and base styling run first, then a new indicator is created and set on every
        // apply call.
        super.apply(view, params, theme);
        Indicator indicator = createIndicator();

        ((LoadingOverlay) view).setIndicator(indicator);
    }

    @Override
    public void applyTheme(View view, Theme theme) {
        super.applyTheme(view, theme);
        // The key "tint" is used both when there is no theme object and when it lacks "color". For
        // example, {"color":"accent"} sets theme color "accent".
        String colorKey = (getTheme() != null) ? getTheme().optString("color", "tint") : "tint";

        ((LoadingOverlay) view).setIndicatorColor(theme.getColor(colorKey));
    }
}
