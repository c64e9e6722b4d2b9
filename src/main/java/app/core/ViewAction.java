/*
 * Holds one view action parsed from a JSON spec: the target view id and property, requirement
 * names, display strings and JSON parts such as source, action and parameter. The JSON constructor
 * reads each field, using object values directly and passing string values to
 * BindingResolver.parseSource. The four-argument constructor sets only the view, source, action
 * and parameter, leaving requirements empty and every other field null.
 */
package app.core;

import android.text.TextUtils;

import java.util.Collections;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.SetUtils;
import taltetro.binding.BindingResolver;

public class ViewAction {

    /**
     * Part of the view string before the first colon, or the whole string when there is none.
     */
    private final String viewId;
    /**
     * Part after the first colon, defaulting to "value"; see isCustomProperty.
     */
    private final String property;
    private final Set requirements;
    private String affinity;
    private String requireValues;
    private JSONObject source;
    private String confirm;
    private String target;
    private String animation;
    private String statistics;
    private String completeAction;
    private JSONObject action;
    private JSONObject parameter;
    private JSONObject config;
    private JSONObject content;
    private JSONObject title;

    public ViewAction(String view, JSONObject source, JSONObject action, JSONObject parameter) {
        this.property = parseProperty(view);
        this.viewId = parseViewId(view);
        this.source = source;
        this.action = action;
        this.parameter = parameter;
        this.requirements = Collections.EMPTY_SET;
    }

    /**
     * Splits on "||" and "&&" alike, so "a||b&&c" yields {a, b, c} and the joining operators are
     * lost. Null or empty input gives the empty set.
     */
    private Set parseRequirements(String spec) {
        if(TextUtils.isEmpty(spec)) {
            return Collections.EMPTY_SET;
        }

        return SetUtils.setOf(spec.split("(\\|\\||\\&\\&)"));
    }

    /**
     * Splits at the first colon only: "title:text" gives "text", "a:b:c" gives "b:c", and "title"
     * or null gives "value".
     */
    private String parseProperty(String view) {
        if(view != null && view.contains(":")) {
            return view.substring(view.indexOf(":")+1);
        } else {
            return "value";
        }
    }

    /**
     * Mirrors parseProperty: "title:text" gives "title", "title" stays "title" and null stays
     * null.
     */
    private String parseViewId(String view) {
        if(view != null && view.contains(":")) {
            return view.substring(0, view.indexOf(":"));
        } else {
            return view;
        }
    }


    public ViewAction(JSONObject action) {
        // optString returns an empty string for a missing key, so an absent view gives view id ""
        // and property "value".
        String view = action.optString("view");
        this.property = parseProperty(view);
        this.viewId = parseViewId(view);

        this.affinity = action.optString("affinity");
        // Also empty when absent, which parseRequirements turns into the empty set.
        this.requireValues = action.optString("requirevalues");
        this.requirements = parseRequirements(requireValues);


        // getJSONObject throws when the value is not an object, so a string value falls through to
        // parseSource. A missing source becomes an empty object rather than null.
        if (action.has("source")) {

            try {
                this.source = action.getJSONObject("source");
            } catch (JSONException e) {
                source = BindingResolver.parseSource(action.optString("source"));
            }
        } else {
            this.source = new JSONObject();
        }

        // These stay null when absent, unlike affinity and requireValues, which become empty
        // strings.
        this.confirm = action.optString("confirm", null);
        this.target = action.optString("target", null);
        this.animation = action.optString("animation", null);
        this.statistics = action.optString("statistics", null);
        this.completeAction = action.optString("completeaction", null);

        // Unlike source, the action, parameter, config, content and title parts stay null when
        // missing.
        if (action.has("action")) {

            try {
                this.action = action.getJSONObject("action");
            } catch (JSONException e) {
                this.action = BindingResolver.parseSource(action.optString("action"));
            }
        }

        if (action.has("parameter")) {

            try {
                parameter = action.getJSONObject("parameter");
            } catch (JSONException e) {
                parameter = BindingResolver.parseSource(action.optString("parameter"));
            }
        }

        if (action.has("config")) {

            try {
                config = action.getJSONObject("config");
            } catch (JSONException e) {
                config = BindingResolver.parseSource(action.optString("config"));
            }
        }

        if (action.has("content")) {
            try {
                content = action.getJSONObject("content");
            } catch (JSONException e) {
                content = BindingResolver.parseSource(action.optString("content"));
            }
        }

        if (action.has("title")) {
            try {
                title = action.getJSONObject("title");
            } catch (JSONException e) {
                title = BindingResolver.parseSource(action.optString("title"));
            }
        }
    }

    public JSONObject getAction() {
        return action;
    }

    public String getAffinity() {
        return affinity;
    }

    public String getAnimation() {
        return animation;
    }

    public String getCompleteAction() {
        return completeAction;
    }

    public JSONObject getConfig() {
        return config;
    }

    public String getConfirm() {
        return confirm;
    }

    public JSONObject getContent() {
        return content;
    }

    public JSONObject getParameter() {
        return parameter;
    }

    public String getRequireValues() {
        return requireValues;
    }

    public JSONObject getSource() {
        return source;
    }

    public String getStatistics() {
        return statistics;
    }

    public String getTarget() {
        return target;
    }

    public JSONObject getTitle() {
        return title;
    }

    public String getViewId() {
        return viewId;
    }

    public String getProperty() {
        return property;
    }

    /**
     * True for any property but the default "value", including the empty property from a trailing
     * colon such as "title:".
     */
    public boolean isCustomProperty() {
        return !"value".equals(property);
    }

    public Set getRequirements() {
        return requirements;
    }
}
