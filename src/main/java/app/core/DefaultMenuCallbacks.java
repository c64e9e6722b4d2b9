/*
 * No-op MenuCallbacks implementation: all three callbacks ignore their arguments and return false,
 * for screens that need no custom menu handling.
 */
package app.core;

import android.app.Activity;
import android.view.Menu;
import android.view.MenuItem;

public class DefaultMenuCallbacks implements MenuCallbacks {

    @Override
    public boolean onMenuItemSelected(Activity activity, MenuItem item) {
        return false;
    }

    @Override
    public boolean onCreateMenu(Activity activity, Menu menu) {
        return false;
    }

    @Override
    public boolean onPrepareMenu(Activity activity) {
        return false;
    }
}
