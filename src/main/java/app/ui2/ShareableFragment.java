/*
 * Adds a share item to the options menu of pages that have a back button and starts a chooser for
 * the intent a subclass provides. onCreate requests the menu and onCreateOptionsMenu builds it
 * under the same two conditions, after which updateShareMenu lets the subclass set the item's
 * state.
 */
package app.ui2;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import app.core.LocalizationManager;
import app.core.MenuIds;
import app.core.StringIds;
import app.core.ViewIds;

import app.util.ViewUtils;

public abstract class ShareableFragment extends PageFragment {
    private Intent shareIntent;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //Offer the share option
        if (this.usesBackButton()) {
            if (isShareEnabled()) {
                setHasOptionsMenu(true);
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (usesBackButton()) {
            if (isShareEnabled()) {
                //Create the share menu item.
                inflater.inflate(MenuIds.share, menu);

                //Tint the icon to match
                MenuItem item = menu.findItem(ViewIds.share);
                ViewUtils.tintMenuItem(getImageLoader(), item);

                //Check item status
                updateShareMenu();
            }
        }
    }

    /**
     * Subclasses return false to leave the share item out; both onCreate and onCreateOptionsMenu
     * check it.
     */
    protected boolean isShareEnabled() {
        return true;
    }

    protected void setShareIntent(Intent shareIntent) {
        LocalizationManager manager = LocalizationManager.getInstance();
        // The chooser wraps the stored intent. Until this is called, share clicks fall through to
        // super.onOptionsItemSelected.
        this.shareIntent = Intent.createChooser(shareIntent, manager.getString(StringIds.shareChooserTitle));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == ViewIds.share && shareIntent != null) {
            startActivity(shareIntent);
            return true;
        }
        else {
            return super.onOptionsItemSelected(item);
        }
    }

    /**
     * Called each time the menu is built, after the share item is inflated and tinted, so the
     * subclass can set the state of ViewIds.share.
     */
    protected abstract void updateShareMenu();
}
