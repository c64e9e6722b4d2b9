/*
 * Parses the resolved text of the four slider properties as a double and passes it to the matching
 * SliderView setter; anything else goes to DefaultViewHandler.
 */
package handler;

import android.view.View;

import org.json.JSONObject;

import app.content.Content;
import app.logging.Logger;
import app.ui.SliderView;
import taltetro.binding.BindingResolver;

/**
 * Sliders also take "minvalue", "maxvalue", "stepvalue" and "decimals", as in the cell config. A
 * value that is not a number is logged and ignored.
 */
public class SliderViewHandler extends DefaultViewHandler {

    @Override
    public void handle(View view, String property, JSONObject source, Content content) {
        // The property is checked before resolving, so other properties are resolved only once, in
        // the parent.
        if (!(view instanceof SliderView) || !("minvalue".equals(property) || "maxvalue".equals(property)
                || "stepvalue".equals(property) || "decimals".equals(property))) {
            super.handle(view, property, source, content);
            return;
        }
        String value = BindingResolver.resolveText(view.getContext(), source, content);
        if (value == null) {
            return;
        }
        SliderView slider = (SliderView) view;
        try {
            // Parsing as a double lets "2.5" serve as a step value; min, max and decimals are then
            // truncated toward zero, so "10.9" sets 10 and "-1.5" sets -1.
            double number = Double.parseDouble(value);
            if ("minvalue".equals(property)) {
                slider.setMinValue((int) number);
            } else if ("maxvalue".equals(property)) {
                slider.setMaxValue((int) number);
            } else if ("stepvalue".equals(property)) {
                slider.setStepValue(number);
            } else {
                slider.setDecimals((int) number);
            }
        } catch (NumberFormatException e) {
            // Also reached for empty text, because parseDouble rejects it.
            Logger.warn("Not a number for " + property + ": " + value);
        }
    }
}
