/*
 * Splits the page into a main pane and an accessory pane with a thin separator between them, each
 * pane holding a child fragment built from the page configuration. setupSplit styles the
 * separator, lays out the panes and loads both fragments; it runs when the view is created and
 * again whenever messages change. The accessory pane has a fixed size taken from 'splitoffset' in
 * dp, the main pane takes the rest, and 'splitposition' picks the edge the accessory pane sits on.
 */
package app.ui2;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewUtils;

import org.json.JSONException;
import org.json.JSONObject;

import se.lanteno.taltetro.Action;
import se.lanteno.taltetro.ViewRegistry;

import taltetro.binding.BindingResolver;

import app.logging.Logger;

public class SplitFragment extends PageFragment {
  private View separatorView;
  private FrameLayout primaryContainer;
  private FrameLayout secondaryContainer;

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    View v = super.onCreateView(inflater, container, savedState);
    View splitContainer = inflater.inflate(
            ResourceIds3.resIdSplitLayout,
            (ViewGroup) v.findViewById(ResourceIds2.resIdContentContainer), true);
    primaryContainer = (FrameLayout)splitContainer.findViewById(ResourceIds2.resIdMainPane);
    secondaryContainer = (FrameLayout)splitContainer.findViewById(ResourceIds2.resIdAccessoryPane);
    separatorView = splitContainer.findViewById(ResourceIds2.resIdSeparator);

    setupSplit();
    return setupContainer(v);
  }

  @Override
  protected boolean isViewHidden() {
    return true;
  }

  @Override
  public void onMessagesChanged(String messageId) {
    super.onMessagesChanged(messageId);
    // Running setupSplit again replaces both pane fragments, so they are rebuilt from the
    // refreshed content object.
    setupSplit();
  }

  private void setupSplit() {
    notifySeparatorView();
    layoutSplitPanes();
    loadPanes();
  }

  private void notifySeparatorView() {
    getImageLoader().applyBackground(getActivity(), separatorView, "viewSeparator");
  }

  private int getSplitOffset() {
    // Defaults to 320 dp when the resolved text is empty or not an integer; for example '200'
    // gives 200 dp, and the result is converted to pixels for the screen density.
    int splitOffset = 320;
    try {
      String offset = BindingResolver.resolveTextSource(getActivity(), resolveText("splitoffset"), getContentObject());
      if (!TextUtils.isEmpty(offset)) {
        splitOffset = Integer.parseInt(offset);
      }
    } catch (NumberFormatException e) {
      Logger.error(e, "Could not parse split offset");
    }
    return ViewUtils.dpToPxRounded(requireContext(), splitOffset);
  }

  private void loadPanes() {
    loadPaneFragment("mainview", ResourceIds2.resIdMainPane);
    loadPaneFragment("accessoryview", ResourceIds2.resIdAccessoryPane);
  }

  private void loadPaneFragment(String role, int targetId) {
    JSONObject pageConfig = getPageConfig();
    Action action = null;
    if (pageConfig != null) {
      try {
        // A missing role object makes getJSONObject throw and leaves action null; whenever the
        // registry returns no fragment, an empty DETAIL fragment fills the pane.
        action = new Action.ActionBuilder().fromJson(getActivity(),
                pageConfig.getJSONObject(role), getContentObject()).build(getActivity());
      } catch (JSONException e) {
        Logger.warn("No configuration for " + role + " using empty view");
      }
    } else {
      Logger.warn("No configuration using empty view");
    }
    Fragment fragment = ViewRegistry.getInstance().createFragment(action);
    if (fragment == null) {
      fragment = EmptyFragment.create(ScreenMode.DETAIL);
    }
    FragmentManager fm = getChildFragmentManager();
    // The child fragment manager ties the pane fragments to this fragment; replace with the role
    // as tag swaps out any fragment already in that pane, and commit schedules the change instead
    // of running it at once.
    fm.beginTransaction()
      .replace(targetId, fragment, role)
      .commit();
  }

  private void layoutSplitPanes() {
    JSONObject pageConfig = getPageConfig();
    // Without config the panes keep the layout params they were inflated with.
    if (pageConfig == null) {
      Logger.warn("No configuration for split");
      return;
    }
    int splitOff = getSplitOffset();
    // Null when absent, which selects the default layout with the accessory pane on the left.
    String pos = pageConfig.optString("splitposition", null);

    RelativeLayout.LayoutParams lpMain, lpDetail, lpSep;
    lpMain = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
    // Top and bottom give the accessory pane full width and splitOff height with a 1 dp horizontal
    // separator; left and right give it splitOff width and full height with a 1 dp vertical
    // separator.
    if ("top".equals(pos) || "bottom".equals(pos)) {
      lpDetail = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, splitOff);
      lpSep = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
              ViewUtils.dpToPxRounded(requireContext(), 1));
    } else {
      lpDetail = new RelativeLayout.LayoutParams(splitOff, RelativeLayout.LayoutParams.MATCH_PARENT);
      lpSep = new RelativeLayout.LayoutParams(ViewUtils.dpToPxRounded(requireContext(), 1),
              RelativeLayout.LayoutParams.MATCH_PARENT);
    }

    // The accessory pane is pinned to the chosen edge, the separator sits next to it, and the main
    // pane is placed beyond the separator, so it gets the remaining space; for 'bottom' the order
    // from the bottom is accessory, separator, main. Any value other than top, bottom or right
    // uses the left layout.
    if ("top".equals(pos)) {
      lpDetail.addRule(RelativeLayout.ALIGN_PARENT_TOP);
      lpSep.addRule(RelativeLayout.BELOW, ResourceIds2.resIdAccessoryPane);
      lpMain.addRule(RelativeLayout.BELOW, ResourceIds2.resIdSeparator);
    } else if ("bottom".equals(pos)) {
      lpDetail.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      lpSep.addRule(RelativeLayout.ABOVE, ResourceIds2.resIdAccessoryPane);
      lpMain.addRule(RelativeLayout.ABOVE, ResourceIds2.resIdSeparator);
    } else if ("right".equals(pos)) {
      lpDetail.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      lpSep.addRule(RelativeLayout.LEFT_OF, ResourceIds2.resIdAccessoryPane);
      lpMain.addRule(RelativeLayout.LEFT_OF, ResourceIds2.resIdSeparator);
    } else {
      lpDetail.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
      lpSep.addRule(RelativeLayout.RIGHT_OF, ResourceIds2.resIdAccessoryPane);
      lpMain.addRule(RelativeLayout.RIGHT_OF, ResourceIds2.resIdSeparator);
    }
    primaryContainer.setLayoutParams(lpMain);
    secondaryContainer.setLayoutParams(lpDetail);
    separatorView.setLayoutParams(lpSep);
  }

  public static class Factory implements FragmentFactory {
    @Override
    public ScreenMode getRouter() {
      return ScreenMode.FULLSCREEN;
    }

    @Override
    public SplitFragment createFragment(Action action) {
      SplitFragment fragment = new SplitFragment();
      return (SplitFragment) PageFragment.attachAction(fragment, action);
    }
  }
}
