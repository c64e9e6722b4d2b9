/*
 * Holds the single router instance, whose static initializer registers the play, pause, seek and
 * fullscreen handlers; command strings are dispatched through it.
 */
package app.player.actions;

import app.ui.UriCommandRouter;

public final class PlayerActionRegistry extends UriCommandRouter {
	public static final PlayerActionRegistry instance = new PlayerActionRegistry();

	static {
		instance.register(new PlayAction());
		instance.register(new PauseAction());
		instance.register(new SeekAction());
		instance.register(new FullscreenAction());
	}

	private PlayerActionRegistry() {
	}
}
