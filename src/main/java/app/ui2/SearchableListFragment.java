package app.ui2;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuInflater;
import android.widget.AdapterView;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.ListView;

import org.json.JSONArray;
import org.json.JSONObject;

public class SearchableListFragment extends PageFragment {

    private SearchMenuHelper searchFilter;

    /**
     * True only for a non-empty "searchtriggers" array. A value that is not an array counts as
     * absent.
     */
    private boolean hasSearchTriggers() {
        boolean result = false;
        JSONObject config = getPageConfig();
        if (config != null) {
            String key = "searchtriggers";
            if (getPageConfig().has(key)) {
                JSONArray searchTriggers = getPageConfig().optJSONArray(key);
                if (searchTriggers != null && searchTriggers.length() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The menu is requested only when search keys exist and no triggers are configured. onCreateOptionsMenu
        // checks the same condition, so the helper exists only when the menu was enabled.
        if (hasSearchKeys() && !hasSearchTriggers()) {
            //Enable the options menu for search
            setHasOptionsMenu(true);
        }
    }

    @Override
    protected boolean usesCustomLayout() {
        return true;
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);

        if (hasSearchKeys() && !hasSearchTriggers()) {
            // searchFilter stays null in every other case, and bindFilter relies on that.
            searchFilter = new SearchMenuHelper(menu, getActivity(), getImageLoader());

            AdapterView list = getListView();
            if (list != null) {
                ListAdapter adapter = (ListAdapter) list.getAdapter();
                // Let the search menu filter the adapter when it supports filtering
                if (adapter instanceof Filterable) {
                    searchFilter.setFilterable((Filterable) adapter);
                }
            }

        }
    }

    /**
     * True only for a non-empty "searchkeys" array. Any other value counts as absent.
     */
    protected boolean hasSearchKeys() {
        boolean result = false;
        JSONObject config = getPageConfig();
        if (config != null) {
            String key = "searchkeys";
            if (getPageConfig().has(key)) {
                JSONArray searchKeys = getPageConfig().optJSONArray(key);
                if (searchKeys != null && searchKeys.length() > 0) {
                    result = true;
                }
            }
        }
        return result;
    }

    /**
     * Attaches the filter to an adapter set after the menu was built. This does nothing before onCreateOptionsMenu
     * has created the helper.
     */
    protected void bindFilter(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof Filterable && searchFilter != null) {
            searchFilter.setFilterable((Filterable) adapter);
        }
    }

    @Override
    public void onMessagesChanged(String channelKey) {
        super.onMessagesChanged(channelKey);
    }
}
