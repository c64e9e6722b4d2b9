/*
 * Page fragment with no content of its own, built from a "view-empty" action in the given screen
 * mode and drawn with the detail background key.
 */
package app.ui2;

import app.core.ScreenMode;

import se.lanteno.taltetro.Action;

public class EmptyFragment extends PageFragment {
	public static final EmptyFragment create(final ScreenMode router) {
		final Action intent = 
				new Action.ActionBuilder()
				.setAction("view-empty")
				.setAffinityMode(router)
				.build(null);
		return (EmptyFragment) PageFragment.attachAction(new EmptyFragment(), intent);
	}

	@Override
	protected String getBackgroundKey() {
		return "backgroundDetail";
	}
	
}
