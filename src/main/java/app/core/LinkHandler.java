package app.core;

import android.content.Context;

import java.util.Set;

import se.lanteno.taltetro.Action;

/**
 * Handles the actions named in getHandledActions; handleUrl tells whether a given action name can be handled.
 */
public interface LinkHandler {

    Set<String> getHandledActions();

    boolean handleRequest(Context context, Action action);

    boolean handleUrl(Context context, String url);
}
