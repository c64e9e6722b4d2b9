package app.core;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

/**
 * Hooks for the options menu of an activity. Each returns true when it handled the event.
 */
public interface MenuCallbacks {

    boolean onMenuItemSelected(Activity activity, MenuItem item);

    boolean onCreateMenu(Activity activity, Menu menu);

    boolean onPrepareMenu(Activity activity);
}
