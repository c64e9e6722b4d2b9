/*
 * Turns a bus event into a command. On each event the stored source is resolved to text, parsed as
 * a Uri, and handed to the subclass's execute; when resolution yields null, a warning is logged
 * through Timber instead. CommandFactory chooses the subclass from the view's type.
 */
package app.ui;

import android.content.Context;
import android.net.Uri;
import android.view.View;

import app.event.bus.Event;
import app.event.bus.EventSubscriber;
import app.media.commands.ViewRequestHandler;
import app.player.PlayerUriHandler;
import com.airbnb.lottie.LottieAnimationView;

import org.json.JSONObject;

import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

import taltetro.binding.BindingResolver;

public abstract class TopicCommand implements EventSubscriber {
    private final Context context;
    /**
     * Exposed only through getTopic; onEvent does not compare the event against it.
     */
    private final String topic;
    private final JSONObject source;

    public TopicCommand(Context context, String topic, JSONObject source) {
        this.context = context;
        this.topic = topic;
        this.source = source;
    }

    public abstract void execute(Uri command);

    public final String getTopic() {
        return topic;
    }

    @Override
    public void onEvent(Event event) {
        // The event itself is not read; the command comes entirely from source, resolved against
        // the stored context.
        String command = BindingResolver.resolveText(context, source, null);
        if (command != null) {
            // Uri.parse does not validate its input, so any non-null resolved string reaches
            // execute.
            Uri uri = Uri.parse(command);

            execute(uri);
        } else {
            timber.log.Timber.w("Could not resolve value from source: " + source);
        }
    }

    /**
     * Holds only the static create; INSTANCE is not needed to call it.
     */
    public static final class CommandFactory {
        public static final CommandFactory INSTANCE = new CommandFactory();

        /**
         * Only LottieAnimationView and TalteTroPlayerView are supported; any other view type throws
         * IllegalArgumentException.
         */
        public static final TopicCommand create(View view, String key, JSONObject source) {
            TopicCommand retval;
            if (view instanceof LottieAnimationView) {
                retval = new ViewRequestHandler((LottieAnimationView) view, key, source);
            } else if (view instanceof TalteTroPlayerView) {
                retval = new PlayerUriHandler((TalteTroPlayerView) view, key, source);
            } else {
                throw new IllegalArgumentException("Unable to command view of type " + view.getClass());
            }

            return retval;
        }

        /**
         * The private constructor keeps INSTANCE the only instance.
         */
        private CommandFactory() {}
    }
}
