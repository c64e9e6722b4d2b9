/*
 * Builds a vertically scrolling page from a JSON list of embedded views, each hosted as a child
 * fragment. onCreateView finds the content frame and calls reloadPage, which clears the frame,
 * nests a LinearLayout inside a ScrollView and adds one child per supported entry. createItem
 * turns an entry into a child fragment, either by reusing a tagged fragment already in the child
 * fragment manager or by building an Action marked CONTAINED and asking ViewRegistry for a
 * fragment. createItemLayoutParams sizes each child from its dp height and weight.
 */
package app.ui2;

import android.content.res.Configuration;
import android.graphics.Point;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.Fragment;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ScreenMode;
import app.core.ViewUtils;
import app.dynamic.layout.ChildView;
import app.dynamic.layout.FragmentChildView;
import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LayoutFragment extends BaseFragment
{
    /**
     * Factory used to route this fragment to the MASTER screen mode and to create instances with
     * the given action attached.
     */
    public static class LayoutFragmentFactory implements FragmentFactory
    {
        @Override
        public ScreenMode getRouter()
        {
            return ScreenMode.MASTER;
        }

        @Override
        public LayoutFragment createFragment(Action action)
        {
            return (LayoutFragment) BaseFragment.attachAction(new LayoutFragment(), action);
        }
    }

    private static final String LOG_TAG = "l1";

    /**
     * Content frame looked up in onCreateView; every view built by reloadPage goes into it.
     */
    private FrameLayout container;

    private void reloadPage()
    {
        // Clearing first makes reloadPage rebuild the page instead of appending a second copy of
        // the views.
        this.container.removeAllViews();

        JSONObject config = getPageConfig();
        try {
            buildViews(config);
        } catch (JSONException e) {
            Log.e(LOG_TAG, "Could not load views", e);
        }
    }

    private void buildViews(JSONObject config) throws JSONException
    {
        // A null page config leaves the frame empty; the view list and spacing themselves are read
        // from the layout config, not from this argument.
        if (config == null) {
            return;
        }

        JSONArray views = getLayoutConfig().getJSONArray("views");

        // Spacing is given in dp and converted to pixels once, then reused as the bottom margin of
        // each item.
        int spacing =
            ViewUtils.dpToPx(getActivity(), getLayoutConfig().optDouble("spacing", 0));

        ScrollView scrollView = new ScrollView(this.getActivity());
        // Fill-viewport stretches the inner LinearLayout to the screen height when the content is
        // shorter, so weighted children can take up the spare space.
        scrollView.setFillViewport(true);
        scrollView.setLayoutParams(
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                         ViewGroup.LayoutParams.MATCH_PARENT));
        this.container.addView(scrollView);

        LinearLayout scrollContainer = new LinearLayout(getActivity());
        scrollContainer.setLayoutParams(
            new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                         ViewGroup.LayoutParams.MATCH_PARENT));
        scrollContainer.setOrientation(LinearLayout.VERTICAL);
        scrollContainer.setGravity(Gravity.TOP);
        scrollView.addView(scrollContainer);

        for (int i = 0; i < views.length(); i++) {
            JSONObject view = views.getJSONObject(i);
            ChildView child = createItem(view);
            if (child != null) {
                // Spacing depends on the position in the JSON array: with 3 entries and spacing 8
                // px, entries 0 and 1 get an 8 px bottom margin and entry 2 gets 0.
                int space = i < views.length() - 1 ? spacing : 0;
                child.addTo(scrollContainer, createItemLayoutParams(view, space));
            }
        }
    }

    /**
     * Returns null for anything it cannot host, and buildViews then skips that entry.
     */
    private ChildView createItem(JSONObject view) throws JSONException
    {
        String action = view.getString("action");
        if (action.startsWith("view-")) {
            // Only "view-" actions with an explicit height are hosted; a missing height yields no
            // child.
            if (view.optInt("height", -1) == -1) {
                // We do not support this
                return null;
            } else {
                String tag = view.optString("tag", null);
                // A tag lets a fragment that survived in the child fragment manager, for example
                // after recreation, be reused instead of built again.
                Fragment f =
                    (tag != null) ? getChildFragmentManager().findFragmentByTag(tag) : null;
                if (f == null) {
                    Action fa =
                        new Action.ActionBuilder()
                            .fromJson(getActivity(), view, null)
                            .setAffinity(ScreenMode.CONTAINED)
                            .build(getActivity());
                    f = ViewRegistry.getInstance().createFragment(fa);

                    if (f == null) {
                        return null;
                    }

                    // The flag is set only when this page itself is CONTAINED and the new child is
                    // a PageFragment.
                    if (getPageAction().getAffinity() == ScreenMode.CONTAINED && f instanceof PageFragment) {
                        ((PageFragment) f).markViewModelUnsafe();
                    }
                } else {
                    // The existing fragment is removed and the removal executed immediately, so it
                    // is detached before FragmentChildView adds it again under the same tag.
                    getChildFragmentManager().beginTransaction().remove(f).commit();
                    getChildFragmentManager().executePendingTransactions();
                }
                return new FragmentChildView(getChildFragmentManager(), f, tag);
            }
        } else {
            // Not supported
            return null;
        }
    }

    private ViewGroup.LayoutParams createItemLayoutParams(JSONObject view, int spacing)
    {
        // Missing height or weight default to 0.
        int height = view.optInt("height", 0);
        int weight = view.optInt("weight", 0);

        Configuration config = getResources().getConfiguration();
        if (config.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            Point screenSize = ViewUtils.getScreenSize(getActivity());
            float ratio = (float) screenSize.x / (float) screenSize.y;
            // In landscape the dp height is multiplied by width/height of the screen and truncated
            // back to int: 200 dp on a 1920x1080 screen gives 200 × 1.778 = 355 dp.
            height *= ratio;
        }

        LinearLayout.LayoutParams layoutParams =
            new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                          ViewUtils.dpToPxRounded(getActivity(), height), weight);
        layoutParams.bottomMargin = spacing;

        return layoutParams;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        // The container must be assigned before reloadPage, which writes into it.
        this.container =
            (FrameLayout) view.findViewById(ResourceIds2.contentFrame);

        reloadPage();

        return setupContainer(view);
    }
}
