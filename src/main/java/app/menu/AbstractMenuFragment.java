package app.menu;

import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import app.util.ViewUtils;

import java.util.List;
import java.util.Set;

import app.ui2.PageFragment;

import app.core.BadgeType;
import app.core.GroupBadgeReceiver;
import app.core.ResourceAccess;
import app.core.ResourceIds;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * works with a json structure to render a menu
 */
public abstract class AbstractMenuFragment extends PageFragment implements AdapterView.OnItemClickListener {

  /**
   * Replaced on every reload. When createAdapter returns null, the list is given a null adapter.
   */
  private BaseAdapter adapter;

  private AbsListView listView;

  /**
   * Every callback rebuilds the whole adapter from the stored content rather than updating single
   * rows.
   */
  private GroupBadgeReceiver dataListener = new GroupBadgeReceiver() {

    @Override
    public void onUnreadCountsUpdated(Set keys) {
      AbstractMenuFragment.refreshContent(AbstractMenuFragment.this);
    }

    @Override
    public void onGroupUnreadChanged(Set keys) {
      AbstractMenuFragment.refreshContent(AbstractMenuFragment.this);
    }

    @Override
    public void onItemChanged(String id) {
      AbstractMenuFragment.refreshContent(AbstractMenuFragment.this);
    }
  };

  private static final String TAG = "a";

  /**
   * @return the layout resource used for the main list
   */
  protected abstract int getListLayout();

  /**
   * @return the layout resource used for a list item
   */
  protected abstract int getItemLayout();

  @Override
  protected boolean usesCustomLayout() {
    return true;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);

    // Inflated straight into the page's container. The list layout must hold a view with
    // ResourceIds.list, because listView is used without a null check.
    View top = inflater.inflate(getListLayout(), (ViewGroup) view.findViewById(ResourceIds.container), true);
    listView = (AbsListView) top.findViewById(ResourceIds.list);
    // createAdapter catches its own failures and returns null. This catch covers anything else,
    // and the fragment is still built with a null adapter.
    try {
      adapter = createAdapter();
    } catch (Exception e) {
      Log.d(TAG, "Unable to load configuration" + getContentKey(), e);
    }
    // On first creation there is no previous adapter, so only the saved list state is applied and
    // the inset is not added.
    restoreListState(listView, adapter, getTopInset());
    listView.setOnItemClickListener(this);

    dataListener.register(getActivity());
    return setupContainer(view);
  }

  @Override
  protected void onTopInsetChanged() {
    applyInset(listView);
  }

  /**
   * Swaps in a new adapter while keeping the scroll position. State, first visible row and offset
   * are read before setAdapter resets them. For a ListView that already had an adapter, the row is
   * placed again with the top inset added. For example, an offset of -12 with an inset of 50 puts
   * the row at 38.
   */
  private static void restoreListState(AbsListView list, BaseAdapter menuAdapter, int insetTop) {
    ListAdapter previousAdapter = list.getAdapter();
    Parcelable state = list.onSaveInstanceState();
    int position = list.getFirstVisiblePosition();
    int offset = getScrollOffset(list);
    list.setAdapter(menuAdapter);
    list.onRestoreInstanceState(state);
    if (list instanceof ListView) {
      if (previousAdapter != null) {
        ((ListView) list).setSelectionFromTop(position, offset + insetTop);
      }
    }
  }

  @Override
  public void onResume() {
    super.onResume();
    dataListener.unregister(getActivity());
  }

  @Override
  protected AbsListView getListView() {
    return listView;
  }

  /**
   * Reads the menu JSON array from the trigger store, registers badge ids, then builds the
   * adapter. Returns null on any failure.
   */
  protected BaseAdapter createAdapter() {
    String url = getContentKeyOrUrl();
    MenuAdapter listAdapter = null;
    try {
      ResourceAccess.watchResource(getActivity(), pageId, url);
      JSONArray array = new JSONArray(getTriggerStore().readString(url));
      List items = MenuItemConfig.parseList(getActivity(), array);
      // Resets the receiver's unread ids to those of this item list before the adapter is built.
      updateUnreadCounts(items);

      int tileHeight = getRowHeight();
      listAdapter = new MenuAdapter(getActivity(), getTriggerStore(), items, getItemLayout(), getBackgroundKey(), getTitleKey(), getSubtitleKey(), getTileKey(), getHeadingKey(), getDetailKey(),
          tileHeight);
      // listView is assigned before the first call in onCreateView, so the animation wrapper is
      // applied whenever the list view was found.
      if (listView != null) {
        String animationName = resolveText("animation");
        return ViewUtils.withAnimation(listAdapter, animationName, listView);
      }
      return listAdapter;
    } catch (Exception e) {
      Log.e(TAG, "Unable to load content " + url, e);
    }
    return null;
  }

  /**
   * 0 means no configured height. MenuAdapter then keeps the height from the item layout or theme.
   */
  private int getRowHeight() {
    JSONObject layoutConfig = getLayoutConfig();
    if (layoutConfig == null) {
      return 0;
    }
    return layoutConfig.optInt("rowheight", 0);
  }

  /**
   * Pixel offset of the first visible child from the list top. It is 0 when the list has no
   * children yet.
   */
  private static int getScrollOffset(AbsListView list) {
    View v = list.getChildAt(0);
    return (v == null) ? 0 : v.getTop();
  }

  /**
   * @return a key for the background key
   */
  protected String getBackgroundKey() {
    return "menuBackground";
  }

  /**
   * @return a key for the title font
   */
  protected String getHeadingKey() {
    return "menuTitle";
  }

  /**
   * @return a key for the subtitle font
   */
  protected String getDetailKey() {
    return "menuSubtitle";
  }

  /**
   * @return a key for the tile style
   */
  protected String getTileKey() {
    return "stretch_y_tile_x";
  }

  /**
   * @return a key for the subtitle color
   */
  protected String getSubtitleKey() {
    return "menuSubtitle";
  }

  /**
   * @return a key for the title color
   */
  protected String getTitleKey() {
    return "menuTitle";
  }

  /**
   * Earlier ids are cleared first, so items dropped from the menu are no longer tracked. Only
   * items with a badge of type UNREAD_COUNT are added.
   */
  private void updateUnreadCounts(List items) {
    dataListener.clearIds();
    for (MenuItemConfig menuItemConfig : (List<MenuItemConfig>) items) {
      if (menuItemConfig.hasBadge() && (BadgeType.UNREAD_COUNT.equals(menuItemConfig.getBadgeType()))) {
        dataListener.addUnreadId(menuItemConfig.getBadgeValue());
      }
    }
  }

  @Override
  public void onItemClick(AdapterView parent, View view, int position, long id) {
    MenuItemConfig item = (MenuItemConfig) adapter.getItem(position);
    item.execute(getActivity(), getPageType());
  }

  @Override
  public void onMessagesChanged(String type) {
    reloadAdapter();
  }

  /**
   * Entry point used by the badge receiver callbacks.
   */
  static void refreshContent(AbstractMenuFragment fragment) {
    fragment.reloadAdapter();
  }

  /**
   * Rebuilds the adapter and reapplies it while keeping the scroll position. If createAdapter
   * returns null, the list gets a null adapter.
   */
  private void reloadAdapter() {
    try {
      adapter = createAdapter();
    } catch (Exception e) {
      Log.e(TAG, "Could not reload content", e);
    }
    restoreListState(listView, adapter, getTopInset());
  }
}
