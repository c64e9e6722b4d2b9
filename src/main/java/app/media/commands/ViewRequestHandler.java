/*
 * Binds a Lottie view to a topic command so that each executed request URI is routed through the
 * shared media command registry to act on that view.
 */
package app.media.commands;

import android.net.Uri;

import com.airbnb.lottie.LottieAnimationView;

import org.json.JSONObject;

import app.ui.TopicCommand;

public final class ViewRequestHandler extends TopicCommand {

    private final LottieAnimationView view;

    public ViewRequestHandler(LottieAnimationView view, String topic, JSONObject source) {
        super(view.getContext(), topic, source);
        this.view = view;
    }

    @Override
    public void execute(Uri request) {
        MediaCommandRegistry.INSTANCE.route(view, request);
    }
}
