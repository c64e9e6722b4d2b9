/*
 * Binds a list of MenuItemConfig objects to rows inflated from one item layout and styled from the
 * context's Theme. The constructor resolves the theme and converts the tile height from dp to
 * pixels once. getView inflates a row only when no recycled view is given, caches its child views
 * in a ViewHolder tag and styles the row through bindTheme at that point. It then fills the icon,
 * texts, disclosure and badge for every position. isEnabled, which also drives the disclosure
 * indicator, treats an item as clickable only when its action string is non-empty.
 */
package app.menu;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.IOException;
import java.util.List;

import app.core.BadgePopulator;
import app.core.ResIdsC;
import app.core.ResourceAccess;
import app.core.ResourceIds;
import app.core.Theme;
import app.core.ThemeLoader;
import app.core.ViewUtils;

/**
 * Adapter for menu items that all share one item layout.
 */
public class MenuAdapter extends BaseAdapter {

  private static final String TAG = "e";

  private Context context;

  /**
   * Raw list whose elements getView and isEnabled cast to MenuItemConfig, so it must hold only
   * that type.
   */
  private List items;

  private int itemLayout;

  private LayoutInflater inflater;

  private ResourceAccess iconLoader;

  private Theme theme;

  private final int tileHeight;

  private String tileMode = "tile";

  private String titleFontKey;

  private String subtitleFontKey;

  private String subtitleColorKey;

  private String titleColorKey;

  private String backgroundKey;


  public MenuAdapter(Context context,
                     ResourceAccess iconLoader,
                     List items,
                     int itemLayout,
                     String backgroundKey,
                     String titleColorKey,
                     String subtitleColorKey,
                     String tileMode,
                     String titleFontKey,
                     String subtitleFontKey,
                     int tileHeight
  ) {
    this.context = context;
    this.items = items;
    this.itemLayout = itemLayout;
    this.inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    this.iconLoader = iconLoader;
    theme = ThemeLoader.getTheme(context);
    this.backgroundKey = backgroundKey;
    this.titleColorKey = titleColorKey;
    this.subtitleColorKey = subtitleColorKey;
    this.tileMode = tileMode;
    this.titleFontKey = titleFontKey;
    this.subtitleFontKey = subtitleFontKey;
    // Converted here once so getView can compare against 0 and assign pixels directly. A caller
    // value of 0 stays 0, which means the layout's own height is kept.
    this.tileHeight = tileHeight != 0 ? ViewUtils.dpToPxRounded(context, tileHeight) : 0;
  }

  /**
   * Runs only for freshly inflated rows, so styling set here persists on recycled views. It
   * expects the ViewHolder tag to be set before it is called.
   */
  protected void bindTheme(View view) {
    ViewHolder holder = (ViewHolder) view.getTag();
    BadgePopulator.setupBadge(view, theme);
    holder.title.setTextColor(theme.getColor(titleColorKey));
    holder.subtitle.setTextColor(theme.getColor(subtitleColorKey));
    theme.applyFont(holder.title, titleFontKey);
    theme.applyFont(holder.subtitle, subtitleFontKey);
    int fallbackHeightId = ResIdsC.menuRowHeight;
    // In tile mode the background is applied directly, and in stretch_y_tile_x mode it is fitted
    // to the row height. Any other mode leaves the background untouched.
    if ("tile".equals(tileMode)) {
      theme.applyPressableBackground(context, view, backgroundKey);
    } else if ("stretch_y_tile_x".equals(tileMode)) {
      int rowHeight = tileHeight;
      // Without a fixed tile height the menuRowHeight dimension is used: for example, tileHeight 0
      // sends that dimension's pixel size to the background call.
      if (rowHeight == 0) {
        rowHeight = context.getResources().getDimensionPixelSize(fallbackHeightId);
      }
      theme.applyPressableBackgroundForHeight(context, view, backgroundKey, rowHeight);
    }

    if (holder.disclosure != null) {
      try {
        Drawable image = theme.getImageDrawable(context, "disclosureIndicator");
        holder.disclosure.setImageDrawable(image);
      } catch (IOException e) {
        Log.e(TAG, "Failed to load disclosure indicator", e);
      }
    }
  }

  @Override
  public int getCount() {
    return items.size();
  }

  @Override
  public Object getItem(int position) {
    return items.get(position);
  }

  @Override
  public long getItemId(int position) {
    return position;
  }

  @Override
  public View getView(int position, View convertView, ViewGroup parent) {
    MenuItemConfig item = (MenuItemConfig) getItem(position);

    if (convertView == null) {
      convertView = inflater.inflate(itemLayout, parent, false);
      ViewHolder holder = new ViewHolder(convertView);
      convertView.setTag(holder);
      bindTheme(convertView);
    }

    // Set on every bind, so a recycled row also gets the fixed height; when the height is 0 the
    // layout's own height is kept.
    if (tileHeight > 0) {
      ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
      layoutParams.height = tileHeight;
      convertView.setLayoutParams(layoutParams);
    }

    ViewHolder holder = (ViewHolder) convertView.getTag();

    // If the icon fails to load, the icon view is hidden rather than keeping a stale image from a
    // recycled row.
    if (item.getIcon() != null && item.getIcon().length() > 0) {
      holder.icon.setVisibility(View.VISIBLE);
      try {
        holder.icon.setImageURI(iconLoader.getUri(item.getIcon()));
      } catch (IOException e) {
        Log.e(TAG, "Unable to set icon " + item.getIcon(), e);
        holder.icon.setVisibility(View.GONE);
      }
    } else {
      holder.icon.setVisibility(View.GONE);
    }
    holder.title.setText(item.getTitle());
    // Null or empty text hides the view so it takes no space. Both visibility branches are needed
    // because a recycled row may carry the previous item's state.
    if (item.getTitle() != null && item.getTitle().length() > 0) {
      holder.title.setVisibility(View.VISIBLE);
    } else {
      holder.title.setVisibility(View.GONE);
    }
    holder.subtitle.setText(item.getSubtitle());
    if (item.getSubtitle() != null && item.getSubtitle().length() > 0) {
      holder.subtitle.setVisibility(View.VISIBLE);
    } else {
      holder.subtitle.setVisibility(View.GONE);
    }

    if (holder.disclosure != null) {
      // The arrow is shown only on rows that have an action, matching isEnabled.
      int visibility = isEnabled(position) ? View.VISIBLE : View.GONE;
      holder.disclosure.setVisibility(visibility);
    }

    BadgePopulator.populateBadge(convertView, item.getBadgeType(), item.getBadgeValue(), item.getBadgeOverride());

    return convertView;
  }

  @Override
  public boolean isEnabled(int position) {
    MenuItemConfig action = (MenuItemConfig) getItem(position);
    // TextUtils.isEmpty covers both null and empty. An item parsed without an action key gets an
    // empty string from optString, so it is disabled.
    return !TextUtils.isEmpty(action.getAction());
  }

  /**
   * Holds the row's child views, found once at inflation. Views absent from the layout are null,
   * which is why disclosure is checked before use.
   */
  private class ViewHolder {

    protected ImageView icon;

    protected TextView title;

    protected TextView subtitle;

    protected ImageView disclosure;

    protected View divider;

    protected ImageView badge;

    protected TextView badgeLabel;

    ViewHolder(View row) {
      icon = (ImageView) row.findViewById(ResourceIds.icon);
      title = (TextView) row.findViewById(ResourceIds.title);
      subtitle = (TextView) row.findViewById(ResourceIds.subtitle);
      disclosure = (ImageView) row.findViewById(ResourceIds.disclosure);
      divider = row.findViewById(ResourceIds.divider);
      badge = (ImageView) row.findViewById(ResourceIds.badge);
      badgeLabel = (TextView) row.findViewById(ResourceIds.badgeLabel);
    }
  }
}
