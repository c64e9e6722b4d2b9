/*
 * Single shared router holding the five Lottie playback commands; the instance initializer
 * registers them when INSTANCE is created, before any route call can reach it.
 */
package app.media.commands;

import app.ui.UriCommandRouter;

public final class MediaCommandRegistry extends UriCommandRouter {

    public static final MediaCommandRegistry INSTANCE = new MediaCommandRegistry();

    private MediaCommandRegistry() {}

    {
        register(new PlayCommand());
        register(new ResumeCommand());
        register(new PauseCommand());
        register(new StopCommand());
        register(new ProgressCommand());
    }
}
