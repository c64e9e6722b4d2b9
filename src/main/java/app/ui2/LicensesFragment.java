/*
 * Detail page that shows a bundled HTML file of open source licenses in a WebView placed inside
 * the standard page container. The toolbar gets the top inset when the view is built and again
 * each time the inset changes.
 */
package app.ui2;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;

import se.lanteno.taltetro.Action;

/**
 * Shows the open source licenses.
 */
public class LicensesFragment extends PageFragment {

    /**
     * Kept so onTopInsetChanged can reapply the inset after the view exists.
     */
    private View toolbarView;

    @Override
    protected void onTopInsetChanged() {
        applyInset(toolbarView);
    }

    /**
     * Factory for creating instances of this fragment.
     */
    public static class Factory implements FragmentFactory {

        public Factory() {
        }

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public LicensesFragment createFragment(Action action) {
            return (LicensesFragment) PageFragment.attachAction(new LicensesFragment(), action);
        }

    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        /** The standard container */
        View defaultContainer = super.onCreateView(inflater, container, savedInstanceState);
        /** Load the view into the standard container */
        View view = inflater.inflate(ResourceIds3.fragmentLicenses,
                (ViewGroup) defaultContainer.findViewById(ResourceIds2.pageContent), true);
        /** Load toolbar */
        this.toolbarView = view.findViewById(ResourceIds2.toolbar);
        // Applied at creation too, so the toolbar is inset even before any change callback
        // arrives.
        applyInset(this.toolbarView);
        /** Get the web view */
        WebView webView = view.findViewById(ResourceIds2.webView);
        // Loads from the app's asset folder, so no network is involved.
        webView.loadUrl("file:///android_asset/open_source_licenses.html");
        // Setup container properties
        return this.setupContainer(defaultContainer);
    }

}
