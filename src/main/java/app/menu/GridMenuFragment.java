/*
 * Supplies a menu fragment that shows its items with the grid item and list layouts and reads its
 * theme values under grid-specific keys. The nested Factory attaches the given action to a new
 * instance and routes it to the master screen mode.
 */
package app.menu;

import app.ui2.PageFragment;

import app.core.ResourceIds3;
import app.core.FragmentFactory;
import app.core.ScreenMode;
import se.lanteno.taltetro.Action;

/**
 * works with a json structure to render a menu
 */
public class GridMenuFragment extends AbstractMenuFragment {

  @Override
  protected int getItemLayout() {
    return ResourceIds3.gridMenuItem;
  }

  @Override
  protected int getListLayout() {
    return ResourceIds3.gridMenu;
  }

  @Override
  protected String getBackgroundKey() {
    return "gridBackground";
  }

  @Override
  protected String getDetailKey() {
    return "gridSubtitle";
  }

  @Override
  protected String getTitleKey() {
    return "gridTitle";
  }

  /**
   * Heading and title share the gridTitle key, just as detail and subtitle share gridSubtitle, so
   * each pair is always styled alike.
   */
  @Override
  protected String getHeadingKey() {
    return "gridTitle";
  }

  @Override
  protected String getSubtitleKey() {
    return "gridSubtitle";
  }

  @Override
  protected String getTileKey() {
    return "tile";
  }

  public static class Factory implements FragmentFactory {

    @Override
    public GridMenuFragment createFragment(Action action) {
      return (GridMenuFragment) PageFragment.attachAction(new GridMenuFragment(), action);
    }

    @Override
    public ScreenMode getRouter() {
      return ScreenMode.MASTER;
    }
  }

}
