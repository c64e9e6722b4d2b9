/*
 * Contract for statistics handlers that process an Action with a Context, returning nothing.
 */
package statistics;

import android.content.Context;

import se.lanteno.taltetro.Action;

public interface ActionHandler {

	public void handle(Context context, Action action);

}
