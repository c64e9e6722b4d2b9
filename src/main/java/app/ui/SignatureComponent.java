/*
 * Styles a signature cell. apply requires a SignatureHost, then sets the inner SignatureView's
 * brush color, optional stroke width and background color, and turns its border off. Finally it
 * gives the host a border width when the theme has a "border" object. Every color goes through
 * Theme.getColor by key.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import app.cells.LayoutConfig;
import app.signature.SignatureHost;

import app.core.Theme;

import org.json.JSONObject;

import se.lanteno.taltetro.views.SignatureView;

public class SignatureComponent extends LayoutConfig {
    public SignatureComponent(Context context, JSONObject object) {
        super(context, object);
    }

    /**
     * The brush color key is brush.color, else "brushColor", which also covers a missing theme or
     * brush object. Stroke width changes only when brush has "width".
     */
    private void applyBrush(SignatureView view, Theme theme) {
        if ( getTheme() == null) {
            view.setSignatureColor(theme.getColor("brushColor"));
            return;
        }

        JSONObject brushJson = getTheme().optJSONObject("brush");
        if (brushJson != null) {
            view.setSignatureColor(theme.getColor(brushJson.optString("color", "brushColor")));

            if (brushJson.has("width")) {
                // optInt returns 0 for a non-numeric value, so "width":"thick" sets a zero stroke.
                view.setStrokeWidth(brushJson.optInt("width"));
            }
        } else {
            view.setSignatureColor(theme.getColor("brushColor"));
        }
    }

    @Override
    public void apply(View view, ViewGroup.LayoutParams params, Theme theme) {
        super.apply(view, params, theme);

        if (!(view instanceof SignatureHost)) {
            throw new RuntimeException("Trying to apply " + getClass().getSimpleName() + " to " + view);
        }

        SignatureHost host = (SignatureHost) view;
        SignatureView signatureView = host.getSignatureView();

        applyBrush(signatureView, theme);

        String backgroundColor = null;

        if (getTheme() != null) {
            backgroundColor = getTheme().optString("background", null);
        }

        // For example, {"background":"paper"} uses theme color "paper"; no theme object or no key
        // uses "signatureBackground".
        backgroundColor = (backgroundColor != null) ? backgroundColor : "signatureBackground";

        int color = theme.getColor(backgroundColor);

        signatureView.setSignatureBackgroundColor(color);
        signatureView.setUseBorder(false);

        if (getTheme() != null) {
            JSONObject border = getTheme().optJSONObject("border");

            if (border != null) {
                // A border object without "width" sets a border size of 0.
                host.setBorderSize(border.optInt("width"));
            }
        }
    }
}
