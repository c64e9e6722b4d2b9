/*
 * Hosts a map child and a list child for the same page in one container and lets a menu item flip
 * which one is visible. Both children are built once from copies of the page action and found
 * again by their tags after recreation. showingList mirrors which child is shown and picks the
 * menu resource.
 */
package map;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentTransaction;

import app.core.FragmentFactory;
import app.core.ScreenMode;
import app.resid.AttrIds;
import app.resid.IdIds;
import app.resid.LayoutIds;
import app.resid.StringIds;
import app.ui2.ListCellFragment;
import app.ui2.PageFragment;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;

public class MapSwitcherFragment extends PageFragment {

    private ContentMapFragment mapFragment;
    private ListCellFragment listFragment;
    private boolean showingList = false;

    /**
     * Hides one child and shows the other instead of replacing them, so each keeps its state. The
     * options menu is then rebuilt so its resource matches the new mode.
     */
    private void toggleView() {
        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // The same two animations serve for enter and exit and, swapped, for the pop direction.
        transaction.setCustomAnimations(AttrIds.firstId,
                AttrIds.secondId,
                AttrIds.secondId,
                AttrIds.firstId);
        if (showingList) {
            showingList = false;
            transaction.show(mapFragment);
            transaction.hide(listFragment);
        } else {
            showingList = true;
            transaction.show(listFragment);
            transaction.hide(mapFragment);
        }
        transaction.commit();
        requireActivity().invalidateOptionsMenu();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // StringIds.firstId is inflated while the list is shown, and StringIds.secondId while the
        // map is.
        int resource = showingList ? StringIds.firstId : StringIds.secondId;
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(resource, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        ViewGroup content = (ViewGroup)root.findViewById(IdIds.secondId);
        inflater.inflate(LayoutIds.fourthId, content, true);

        mapFragment = (ContentMapFragment)getChildFragmentManager().findFragmentByTag("view-map");
        listFragment = (ListCellFragment)getChildFragmentManager().findFragmentByTag("view-list");
        // When both children were restored after recreation, they are reused and the mode is read
        // back from the map's hidden flag instead of building new ones.
        if (mapFragment != null && listFragment != null) {
            showingList = mapFragment.isHidden();
            setHasOptionsMenu(true);
            return setupContainer(root);
        }

        FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
        // Each child gets a copy of this page's action with its own view name, the contained
        // affinity and this page as the next action. The view names match the tags used to find
        // the children again.
        Action mapAction = new Action.ActionBuilder()
                .copyFrom(getPageAction())
                .setAction("view-map")
                .setAffinityMode(ScreenMode.CONTAINED)
                .setNextAction(getPageAction())
                .build(getActivity());
        mapFragment = (ContentMapFragment)ViewRegistry.getInstance()
                .createFragment(mapAction);

        Action listAction = new Action.ActionBuilder()
                .copyFrom(getPageAction())
                .setAction("view-list")
                .setAffinityMode(ScreenMode.CONTAINED)
                .setNextAction(getPageAction())
                .build(getActivity());
        listFragment = (ListCellFragment)ViewRegistry.getInstance()
                .createFragment(listAction);

        transaction.add(IdIds.fifthId, mapFragment, "view-map");
        transaction.add(IdIds.fifthId, listFragment, "view-list");
        // Starts in map mode, matching the initial false of showingList.
        transaction.hide(listFragment);
        transaction.commit();

        setHasOptionsMenu(true);
        return setupContainer(root);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // IdIds.thirdId is the toggle item; any other item goes to the superclass.
        if (IdIds.thirdId == item.getItemId()) {
            toggleView();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    public static class MapSwitcherFragmentFactory implements FragmentFactory {

        @Override
        public ScreenMode getRouter() {
            return ScreenMode.DETAIL;
        }

        @Override
        public MapSwitcherFragment createFragment(Action action) {
            return (MapSwitcherFragment) attachAction(new MapSwitcherFragment(), action);
        }
    }
}
