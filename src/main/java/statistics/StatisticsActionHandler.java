/*
 * Records statistics for an action through StatisticsHub. The action's statistics text, if it is
 * valid JSON, supplies custom metrics. An "event" key records a named event with resolved
 * parameters; otherwise an action metric is recorded from custom values or the action's own
 * fields. Without custom data, recording happens only when default statistics are enabled.
 */
package statistics;

import android.content.Context;
import android.text.TextUtils;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.statistics.StatisticsHub;
import taltetro.binding.BindingResolver;
import app.logging.Logger;
import app.content.Content;

public class StatisticsActionHandler implements ActionHandler {

	/**
	 * data may be null here. Each metric falls back to the action when it is missing or resolves
	 * to empty, and becomes the text "null" when the action has none. For example, data
	 * {"action":"buy"} with no configuration records "buy", the action's parameter and its title.
	 */
	private void recordAction(Context context, Action action, JSONObject data, Content dataContent) {
		String actionMetric = null;
		String parameter = null;
		String titleMetric = null;

		if (data != null) {
			if (data.has("action")) {
				actionMetric = BindingResolver.resolveTextSource(context, data.optString("action", null), dataContent);
			}
			if (data.has("parameter")) {
				parameter = BindingResolver.resolveTextSource(context, data.optString("parameter", null), dataContent);
			}
			if (data.has("title")) {
				titleMetric = BindingResolver.resolveTextSource(context, data.optString("title", null), dataContent);
			}
		}

		// Pick the metrics from action unless custom metrics were defined.
		if (TextUtils.isEmpty(actionMetric)) {
			actionMetric = action.getAction() != null ? action.getAction() : "null";
		}
		if (TextUtils.isEmpty(parameter)) {
			// A non-empty configuration is used instead of the parameter.
			parameter = TextUtils.isEmpty(action.getConfiguration()) ? action.getParameter() : action.getConfiguration();
			parameter = parameter != null ? parameter : "null";
		}
		if (TextUtils.isEmpty(titleMetric)) {
			titleMetric = action.getTitleOrEmpty() != null ? action.getTitleOrEmpty() : "null";
		}

		StatisticsHub.INSTANCE.recordAction(actionMetric, parameter, titleMetric);
	}

	private void recordEvent(Context context, JSONObject data, Content dataContent) {
		JSONObject event = data.optJSONObject("event");
		// If "event" is not an object with a name, nothing is recorded, since handle does not fall
		// back to recordAction.
		if(event != null && event.has("name")) {
			String name = event.optString("name");
			JSONObject params = new JSONObject();
			Iterator<String> keys = event.keys();
			// Every key except name becomes a parameter, resolved against the content. A key that
			// fails to store is logged and skipped.
			while (keys.hasNext()) {
				String key = keys.next();
				if (key.equals("name"))
					continue;

				try {
					params.put(key, BindingResolver.resolveTextSource(context, event.optString(key), dataContent));
				} catch (JSONException e) {
					Logger.log("Could not parse statistics parameter");
				}
			}

			StatisticsHub.INSTANCE.recordEvent(name, params);
		}
	}

	@Override
	public void handle(Context context, Action action) {
		JSONObject data = null;
		if (!TextUtils.isEmpty(action.getStatistics())) {
			try {
				data = new JSONObject(action.getStatistics());
			} catch (JSONException e) {
				Logger.log("Attempt to record statistics, but it's invalid: %s", action.getStatistics());
			}
		}

		if (data != null || StatisticsHub.isRecordingDefaultStatistics()) {
			Content dataContent = action.getMergedContent(context);
			// Custom metrics or default metrics from action.
			if (data != null && data.has("event")) {
				recordEvent(context, data, dataContent);
			} else {
				recordAction(context, action, data, dataContent);
			}
		}
	}
}
