/*
 * Lists the overflow entries of the bottom navigation bar and sends the tapped one back to
 * BottomNavFragment as a local broadcast. loadItems parses the same JSON content and drops its
 * first four entries, which are the ones on the bar. onCreateView shows the rest through a
 * MenuAdapter. The list position maps directly to the action that onItemClick broadcasts.
 */
package app.navigation;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import app.core.ResourceIds;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.menu.MenuAdapter;
import app.menu.MenuItemConfig;
import app.ui2.BaseFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

import se.lanteno.taltetro.Action;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import app.logging.Logger;

public class MenuListFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private ListView listView;
    /**
     * Replaced by the parsed list in loadItems. The adapter is given this reference in
     * onCreateView, so loading must happen first, in onCreate.
     */
    private List items = new ArrayList<MenuItemConfig>();

    @Override
    protected void onTopInsetChanged() {
        applyInset(listView);
    }

    public static Fragment newInstance(Action action) {
        return BaseFragment.attachAction(new MenuListFragment(), action);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        loadItems();
    }

    /**
     * subList(0, 4) needs at least four parsed entries. On a read or parse error the list stays
     * empty after being cleared, and the error is logged.
     */
    private void loadItems() {
        items.clear();
        try {
            String content = getContentKeyOrUrl();
            items = MenuItemConfig.parseList(getActivity(), new JSONArray(getTriggerStore().readString(content)));
            items.subList(0, 4).clear();
        } catch (JSONException e) {
            Logger.error(e, "Malformed content.");
        } catch (IOException e) {
            Logger.error(e, "Could not read data item");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(ResourceIds3.fragmentMenuList, container, false);
        listView = root.findViewById(ResourceIds.menuList);
        listView.setAdapter(new MenuAdapter(getContext(),
                getTriggerStore(),
                items,
                ResourceIds3.menuListItem,
                "menuBackground",
                "menuTitle",
                "menuSubtitle",
                "stretch_y_tile_x",
                "menuTitle",
                "menuSubtitle",
                48));
        listView.setOnItemClickListener(this);
        applyInset(listView);
        return root;
    }

    @Override
    public void onItemClick(AdapterView parent, View v, int position, long id) {
        Intent intent = new Intent(BottomNavFragment.EXCESS_NAVIGATION_ACTION);
        MenuItemConfig item = (MenuItemConfig) items.get(position);
        intent.putExtra("action", item.createActionWithSource(getContext(), ScreenMode.CONTAINED, ScreenMode.CONTAINED));
        LocalBroadcastManager.getInstance(getContext()).sendBroadcast(intent);
    }
}
