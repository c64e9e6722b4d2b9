/*
 * Shows weather as a list with a current-conditions header, forecast rows from
 * WeatherForecastAdapter and a detail footer. onCreateView builds the header and footer and adds
 * them to the list before loadWeather sets the adapter, and loadWeather runs again on each message
 * change. Each load builds a new adapter, pushes the same weather content into the header and
 * footer, and keeps the scroll position. When the adapter reports a boundary row, the list jumps
 * to it.
 */
package app.ui2;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import app.content.Content;
import app.content.InvalidContentException;
import app.core.FragmentFactory;
import app.core.LayoutIds;
import app.core.ScreenMode;
import app.core.ViewIds;
import app.core.ViewUtils;

import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.view.WeatherCurrentConditionsView;

/***
 * A custom fragment that uses a list for multiple content.
 */
public class WeatherFragment extends PageFragment {
    private static final String TAG = "p1";

    private ListView list;
    private WeatherCurrentConditionsView currentView;
    private WeatherDetailView forecastView;

    private Content getWeather() {
        return getContentObject();
    }

    public static class WeatherFragmentFactory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public WeatherFragment createFragment(Action action) {
            WeatherFragment fragment = new WeatherFragment();
            return (WeatherFragment) PageFragment.attachAction(fragment, action);
        }

    }

    /**
     * Load the adapter for the list view and identify the current position.
     */
    private void loadWeather() {
        //Hold on to the position of the list so we can refresh
        Parcelable listState = list.onSaveInstanceState();

        JSONObject pageConfig = getPageConfig();

        TableAdapter2 adapter = new WeatherForecastAdapter(getActivity(), pageConfig, getContentObject(), getItems(), getPageType());

        try {
            if (false) {
                throw (InvalidContentException) null;
            }

            //Only selects the relevant data and binds it into the current view
            currentView.setWeather(getWeather());

            forecastView.setWeather(getWeather());
        }
        catch (InvalidContentException ex) {
            Log.e(TAG, "Could not set weather content", ex);
        }

        list.setAdapter(adapter);

        //Restore the state.
        list.onRestoreInstanceState(listState);

        // Runs after the restore, so a boundary index other than -1 moves the list to that row and
        // takes precedence over the saved position.
        int boundaryIndex = adapter.getBoundaryIndex();
        if (boundaryIndex != -1) {
            ViewUtils.scrollToPosition(list, boundaryIndex);
        }

        applyListDividers(list);
    }

    @Override
    protected void onTopInsetChanged() {
        // Only the header takes the top inset, the same one applied to it when it was created.
        applyInset(currentView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View parent = super.onCreateView(inflater, container, savedInstanceState);

        //Load list view and background layouts
        int lListsKey = LayoutIds.listContent;
        View listView = inflater.inflate(lListsKey, (ViewGroup)parent.findViewById(ViewIds.contentContainer), true);
        list = (ListView) listView.findViewById(android.R.id.list);

        //Create the weather views.
        currentView = new WeatherCurrentConditionsView(getActivity());
        currentView.setOriginAffinity(getPageType());
        // -1 is MATCH_PARENT, so the header spans the list width at a fixed 160dp height; the
        // footer below uses 80dp.
        currentView.setLayoutParams(new AbsListView.LayoutParams(-1, ViewUtils.dpToPxRounded(getActivity(), 160)));

        int padding = ViewUtils.dpToPxRounded(getActivity(), 8);
        currentView.setPadding(padding, padding, padding, padding);

        applyInset(currentView);

        String key = "weatherBackground";
        getImageLoader().applyBackground(getActivity(), currentView, key);

        // Header and footer are added before loadWeather calls setAdapter, the order that older
        // ListView versions require.
        list.addHeaderView(currentView);

        forecastView = new WeatherDetailView(getActivity());
        forecastView.setOriginAffinity(getPageType());
        forecastView.setLayoutParams(new AbsListView.LayoutParams(-1, ViewUtils.dpToPxRounded(getActivity(), 80)));
        forecastView.setPadding(padding, padding, padding, padding);

        getImageLoader().applyBackground(getActivity(), forecastView, key);

        list.addFooterView(forecastView);

        loadWeather();

        return setupContainer(parent);
    }

    @Override
    public void onMessagesChanged(String channelKey) {
        super.onMessagesChanged(channelKey);
        // Rebuilds the adapter and rebinds the header and footer for the changed content while
        // keeping the scroll position.
        loadWeather();
    }
}
