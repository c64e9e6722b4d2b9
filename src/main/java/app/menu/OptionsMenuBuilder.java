/*
 * Fills an Android options menu from the menu entry of a JSON config. The constructor resolves the
 * entries, parses them into MenuItemConfig objects and adds one MenuItem for each. It keeps
 * options and menuItems in the same order, so handleItemSelected can map a tapped item back to its
 * config by index.
 */
package app.menu;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import app.core.ResourceAccess;
import app.core.ScreenMode;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * renders the options menu
 */
public class OptionsMenuBuilder {

  private static final String TAG = "f";

  private Context context;

  private List options;

  private List menuItems;

  public OptionsMenuBuilder(Context context, JSONObject content, Menu menu, ResourceAccess resources) {
    this.context = context;
    // With no config nothing is parsed, and handleItemSelected will return false.
    if (content == null) {
      return;
    }

    JSONArray buttonArray = resolveMenuArray(content, resources);

    if (buttonArray != null) {
      options = MenuItemConfig.parseList(context, buttonArray);
      populateMenu(menu, resources, options.size() > 1);
    } else {
      Log.e(TAG, "Could not resolve options menu from configuration" + content);
    }
  }

  /**
   * The menu entry may be an inline array or a string naming a resource whose text is a JSON
   * array. Any failure on the second path yields null.
   */
  private JSONArray resolveMenuArray(JSONObject content, ResourceAccess resources) {
    try {
      return content.getJSONArray("menu");
    } catch (JSONException e) {
      try {
        String reference = content.optString("menu");
        String menuBody = resources.readString(reference);
        return new JSONArray(menuBody);
      } catch (Exception e2) {
        return null;
      }
    }

  }

  private void populateMenu(Menu menu, ResourceAccess resources, boolean overflowMenu) {
    menuItems = new ArrayList();

    for (Object option2 : options) {
      MenuItemConfig config = (MenuItemConfig) option2;
      MenuItem option = menu.add(config.getTitle());
      if (!TextUtils.isEmpty(config.getIcon())) {
        try (InputStream stream = resources.openStream(config.getIcon())) {
          Bitmap bitmap = BitmapFactory.decodeStream(stream);
          option.setIcon(new BitmapDrawable(context.getResources(), bitmap));
        } catch (IOException e) {
          Log.d(TAG, "Could not load image: " + config.getIcon(), e);
        }
      }
      // With more than one option, all of them go to the overflow; a single option is shown in the
      // action bar if room allows.
      option.setShowAsAction(overflowMenu ? MenuItem.SHOW_AS_ACTION_NEVER : MenuItem.SHOW_AS_ACTION_IF_ROOM);
      menuItems.add(option);
    }
  }

  public boolean handleItemSelected(MenuItem item, ScreenMode source) {
    if (menuItems == null) {
      return false;
    }
    // Items not added by this builder give -1 and are left to the caller.
    int index = menuItems.indexOf(item);
    if (index < 0) {
      return false;
    }
    MenuItemConfig action = (MenuItemConfig) options.get(index);
    return action.execute(context, source);
  }

}
