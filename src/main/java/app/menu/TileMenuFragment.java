/*
 * Supplies a menu fragment that uses the tile item and list layouts and keeps the other hooks as
 * inherited from AbstractMenuFragment. Its Factory attaches the given action to a new instance and
 * routes it to the master screen mode.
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
public class TileMenuFragment extends AbstractMenuFragment {

  @Override
  protected int getItemLayout() {
    return ResourceIds3.tileMenuItem;
  }

  @Override
  protected int getListLayout() {
    return ResourceIds3.tileMenu;
  }

  public static class Factory implements FragmentFactory {

    @Override
    public TileMenuFragment createFragment(Action action) {
      return (TileMenuFragment) PageFragment.attachAction(new TileMenuFragment(), action);
    }

    @Override
    public ScreenMode getRouter() {
      return ScreenMode.MASTER;
    }
  }
}
