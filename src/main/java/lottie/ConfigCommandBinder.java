/*
 * Subscribes topic commands, parsed from a JSON configuration, to the event bus while a Lottie
 * view is attached to its window. A config starting with "config-" is loaded by AsyncConfig and
 * observed through the view's lifecycle owner, so each emitted config replaces the current
 * commands. Any other config string is parsed as JSON at once. Attaching subscribes every command,
 * and detaching unsubscribes them and stops the loader.
 */
package lottie;

import android.content.Context;
import android.view.View;

import androidx.lifecycle.LifecycleOwner;

import app.ui.TopicCommand;

import com.airbnb.lottie.LottieAnimationView;

import app.event.bus.EventBusManager;

import java.util.ArrayList;
import java.util.List;

import app.core.AsyncConfig;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taltetro.binding.BindingResolver;

import app.util.ViewUtils;

/**
 * Binds a set of {@link TopicCommand}s to a view when it is attached to a window.
 * 
 * <p>The configuration expects a JSON structure like this:</p>
 * <pre>
 * {@code {
 *   "commands": [
 *     {
 *       "topic": "...", 
 *       "source": "..."
 *     },
 *     ...
 *   ]
 * }}
 * </pre>
 */
public class ConfigCommandBinder implements View.OnAttachStateChangeListener {

    private final LottieAnimationView view;
    private final List commands = new ArrayList();
    private AsyncConfig configLoader;

    /**
     * Binds a set of configuration {@link TopicCommand}s to the lottie view. 
     * @param view to bind commands to
     * @param config the configuration "config-source-name" or an actual configuration string
     */
    public ConfigCommandBinder(LottieAnimationView view, String config) {
        this.view = view;
        // The listener is registered before loading, so commands parsed while the view is detached
        // still start on a later attach.
        view.addOnAttachStateChangeListener(this);

        loadConfig(config);
    }

    private void applyConfig(JSONObject config) {
        // Old commands are unsubscribed before the list is cleared; otherwise they would stay
        // subscribed with no reference left to remove them.
        stopCommands();
        commands.clear();

        try {
            // Commands parsed before a failing entry stay in the list and are subscribed on the
            // next attach.
            parseCommands(config);
        } catch (JSONException e) {
            timber.log.Timber.e(e, "Could not resolve commands from config: %s", config);
        }
    }

    private Context getContext() {
        return view.getContext();
    }
    
    private LifecycleOwner getLifecycleOwner() {
        return ViewUtils.getLifecycleOwner(view);
    }

    private void loadConfig(String config) {
        // A null config leaves the binder without commands.
        if (config != null) {
            if (config.startsWith("config-")) {
                LifecycleOwner owner = getLifecycleOwner();
                // Observing the LiveData needs a lifecycle owner; without one at construction
                // time, the named config is never loaded.
                if (owner != null) {
                    configLoader = new AsyncConfig(getContext(), config);
                    configLoader.getConfig().observe(owner, (cfg) -> applyConfig((JSONObject) cfg));
                } else {
                    timber.log.Timber.e("Unable to load config without LifecycleOwner.");
                }
            } else {
                try {
                    applyConfig(new JSONObject(config));
                } catch (JSONException e) {
                    timber.log.Timber.e(e, "Configuration not a valid JSON.");
                }
            }
        }
    }

    private void parseCommands(JSONObject config) throws JSONException {
        if (config == null) {
            return;
        }

        // getJSONArray and getString throw when "commands", "topic" or "source" is missing, which
        // ends parsing at that entry.
        JSONArray commandConfig = config.getJSONArray("commands");
        for (int i = 0; i < commandConfig.length(); i++) {
            JSONObject commandDefinition = commandConfig.getJSONObject(i);
            String topic = commandDefinition.getString("topic");
            String source = commandDefinition.getString("source");
            JSONObject model = BindingResolver.parseSource(source);

            TopicCommand cmd = TopicCommand.CommandFactory.create(view, topic, model);
            commands.add(cmd);
        }

        // A non-null window token means the view is already attached and no attach callback will
        // come. Otherwise onViewAttachedToWindow starts the commands.
        if (view.getWindowToken() != null) {
            startCommands();
        }
    }

    private void startCommands() {
        for (Object commandobj : commands) {
        	TopicCommand cmd = (TopicCommand) commandobj;
            EventBusManager.Companion.subscribe(getContext(), cmd, cmd.getTopic());
        }
    }

    private void stopCommands() {
        for (Object commandobj : commands) {
            TopicCommand cmd = (TopicCommand) commandobj;
            EventBusManager.Companion.unsubscribe(getContext(), cmd);
        }
    }

    @Override
    public void onViewAttachedToWindow(View view) {
        startCommands();
    }

    @Override
    public void onViewDetachedFromWindow(View view) {
        stopCommands();

        // The loader is stopped and dropped, so after a re-attach the existing commands are
        // subscribed again, but no further config updates arrive.
        if (configLoader != null) {
            configLoader.stop();
            configLoader = null;
        }
    }

}
