/*
 * Contract for anything that handles an Action within a Context and reports whether it was
 * handled.
 */
package app.component;

import android.content.Context;

import se.lanteno.taltetro.Action;

public interface ActionHandler {

    boolean handle(Context context, Action action);
}
