package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cells.LayoutConfig;

import app.theme.DisplayUtils;
import app.core.Theme;

import org.json.JSONObject;

public class LoaderComponent extends LayoutConfig {
    private final String style;

    public LoaderComponent(Context context, JSONObject object) {
        super(context, object);
        // optString without a default yields an empty string when "style" is absent, which
        // createIndicator maps to its fallback.
        style = object.optString("style");

        // A wrap-content size becomes a fixed 48dp, e.g. 144px at density 3.0; the same applies to
        // width below.
        if (getHeight() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setHeight(DisplayUtils.dpToPxRounded(context, 48));
        }

        if (getWidth() == ViewGroup.LayoutParams.WRAP_CONTENT) {
            setWidth(DisplayUtils.dpToPxRounded(context, 48));
        }
    }

    /**
     * Maps the "style" string to an indicator by exact, case-sensitive match; an empty or
     * unrecognized style falls back to fe.g_2.
     */
    private ee.b_2 createIndicator() {
        ee.b_2 retval = null;

        if ("ballgridpulse".equals(style)) {
            retval = new fe.f_2();
        } else if ("ballcliprotate".equals(style)) {
            retval = new fe.b_2();
        } else if ("ballcliprotatepulse".equals(style)) {
            retval = new fe.d_2();
        } else if ("squarespin".equals(style)) {
            retval = new fe.a0_2();
        } else if ("ballcliprotatemultiple".equals(style)) {
            retval = new fe.c_2();
        } else if ("ballpulserise".equals(style)) {
            retval = new fe.h_2();
        } else if ("ballrotate".equals(style)) {
            retval = new fe.j_2();
        } else if ("cubetransition".equals(style)) {
            retval = new fe.s_2();
        } else if ("ballzigzag".equals(style)) {
            retval = new fe.r_2();
        } else if ("ballzigzagdeflect".equals(style)) {
            retval = new fe.q_2();
        } else if ("balltrianglepath".equals(style)) {
            retval = new fe.p_2();
        } else if ("balltrianglepath".equals(style)) {
            retval = new fe.p_2();
        } else if ("ballscale".equals(style)) {
            retval = new fe.k_2();
        } else if ("linescale".equals(style)) {
            retval = new fe.t_2();
        } else if ("linescaleparty".equals(style)) {
            retval = new fe.u_2();
        } else if ("ballscalemultiple".equals(style)) {
            retval = new fe.l_2();
        } else if ("ballpulsesync".equals(style)) {
            retval = new fe.i_2();
        } else if ("ballbeat".equals(style)) {
            retval = new fe.a_2();
        } else if ("linescalepulseout".equals(style)) {
            retval = new fe.v_2();
        } else if ("linescalepulseoutrapid".equals(style)) {
            retval = new fe.w_2();
        } else if ("ballscaleripple".equals(style)) {
            retval = new fe.m_2();
        } else if ("ballscaleripplemultiple".equals(style)) {
            retval = new fe.n();
        } else if ("ballspinfadeloader".equals(style)) {
            retval = new fe.o_2();
        } else if ("linespinfadeloader".equals(style)) {
            retval = new fe.x_2();
        } else if ("triangleskewspin".equals(style)) {
            retval = new fe.b0_2();
        } else if ("pacman".equals(style)) {
            retval = new fe.y_2();
        } else if ("ballgridbeat".equals(style)) {
            retval = new fe.e_2();
        } else if ("semicirclespin".equals(style)) {
            retval = new fe.z_2();
        } else {
            retval = new fe.g_2();
        }

        return retval;
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);
        // A new indicator is built on every apply call; the view must be a LoadingOverlay or the
        // cast below throws.
        ee.b_2 indicator = createIndicator();

        ((LoadingOverlay) view).setIndicator(indicator);
    }

    @Override
    public void applyTheme(View view, Theme theme) {
        super.applyTheme(view, theme);
        // Key is the theme's "color" entry, defaulting to "tint" both when that entry is missing
        // and when there is no theme object.
        String colorKey = (getTheme() != null) ? getTheme().optString("color", "tint") : "tint";

        ((LoadingOverlay) view).setIndicatorColor(theme.getColor(colorKey));
    }
}
