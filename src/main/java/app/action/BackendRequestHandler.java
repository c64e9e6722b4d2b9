package app.action;

import app.core.LinkHandler;

/**
 * Marks handlers whose result arrives later through a backend response. ActionRegistry does not
 * run the completion action of such a handler right after it is handled.
 */
public interface BackendRequestHandler extends LinkHandler {
}
