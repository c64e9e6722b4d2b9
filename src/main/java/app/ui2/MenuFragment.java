/*
 * Master-mode menu page that inflates its menu layout into the standard page container. An info
 * button launches the view-info-popup action with this page's content key or URL as parameter, and
 * two image slots receive theme drawables for the vendor credit and the footer.
 */
package app.ui2;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.IOException;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;

import se.lanteno.taltetro.Action;

/**
 * Menu page in a master view.
 */
public class MenuFragment extends PageFragment {

    private static final String TAG = "y";

    public static class Factory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            // Menu pages are routed to the master pane.
            return ScreenMode.MASTER;
        }

        @Override
        public MenuFragment createFragment(Action action) {
            return (MenuFragment) PageFragment.attachAction(new MenuFragment(), action);
        }
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The standard container
        View view = super.onCreateView(inflater, container, savedInstanceState);
        /** Load the view into the container created above */
        View fragmentView = inflater.inflate(ResourceIds3.fragmentMenu,
                (ViewGroup) view.findViewById(ResourceIds2.pageContent), true);
        // Set on info icon click listener
        ImageView info = fragmentView.findViewById(ResourceIds2.infoButton);
        // The content key or URL is read when the button is clicked, not when the listener is set.
        info.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new Action.ActionBuilder()
                        .setAction("view-info-popup")
                        .setParameter(MenuFragment.this.getContentKeyOrUrl())
                        .execute(MenuFragment.this.getActivity());
            }
        });
        // Load vendor credits
        ImageView vendorCredit = fragmentView.findViewById(ResourceIds2.vendorCredit);
        ImageView footer = fragmentView.findViewById(ResourceIds2.footer);
        // Get the vendor credit
        try {
            // Get image loader
            Theme loader = this.getImageLoader();
            Drawable image = loader.getImageDrawable(this.getActivity(), "vendorCredit");
            // A null drawable leaves whatever the layout already shows in that slot.
            if (image != null) {
                vendorCredit.setImageDrawable(image);
            }
            // Get footer image
            image = loader.getImageDrawable(this.getActivity(), "mainMenuFooter");
            if (image != null) {
                footer.setImageDrawable(image);
            }
        }
        catch (IOException e) {
            // An IOException from either lookup ends both; if the vendor credit lookup fails, the
            // footer is never set.
            Log.e(TAG, "Unable to load image " + this.getContentKey(), e);
        }
        // Setup container properties
        return this.setupContainer(view);
    }


}
