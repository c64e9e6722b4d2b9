/*
 * Holds one menu entry parsed from a JSON object and turns it into an Action on demand. The
 * constructor resolves icon, title and subtitle through BindingResolver and copies the other
 * fields raw. parseList builds a list of these from a JSON array. createAction and
 * createActionWithSource hand the stored strings to Action.ActionBuilder together with the
 * context, and execute runs the result.
 */
package app.menu;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import app.core.BadgeType;
import app.core.ScreenMode;
import se.lanteno.taltetro.Action;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import taltetro.binding.BindingResolver;

public class MenuItemConfig {

  private String action;

  private String config;

  private String content;

  private String affinity;

  private String confirm;

  private String statistics;

  private String animation;

  private String target;

  private String completeAction;

  private String icon;

  private String title;

  private String subtitle;

  private BadgeType badgeType;

  private String badgeValue;

  private String badgeOverride;

  private String parameter;

  private static final String TAG = "d";

  /**
   * Missing action and parameter become empty strings because optString is called without a
   * default, while the other optional keys default to null. completeAction is read from the
   * lowercase key completeaction.
   */
  public MenuItemConfig(Context context, JSONObject node) {
    icon = BindingResolver.resolveTextSource(context, node.optString("icon"), null);
    title = BindingResolver.resolveTextSource(context, node.optString("title"), null);
    subtitle = BindingResolver.resolveTextSource(context, node.optString("subtitle"), null);
    action = node.optString("action");
    parameter = node.optString("parameter");
    config = node.optString("config", null);
    content = node.optString("content", null);
    affinity = node.optString("affinity", null);
    confirm = node.optString("confirm", null);
    target = node.optString("target", null);
    animation = node.optString("animation", null);
    statistics = node.optString("statistics", null);
    completeAction = node.optString("completeaction", null);

    // Without a badge object the type is NONE, and value and override stay null. With one, a
    // missing value or override reads as an empty string.
    JSONObject badgeNode = node.optJSONObject("badge");
    if (badgeNode != null) {
      badgeType = BadgeType.fromString(badgeNode.optString("type"));
      badgeValue = badgeNode.optString("value");
      badgeOverride = badgeNode.optString("override");
    } else {
      badgeType = BadgeType.NONE;
    }
  }

  /**
   * An element that is not a JSON object is logged and skipped, so the result can be shorter than
   * the array: three entries, one of them a bare string, give two items.
   */
  public static List parseList(Context context, JSONArray array) {
    List items = new ArrayList();
    for (int i = 0; i < array.length(); i++) {
      try {
        JSONObject nextItem = array.getJSONObject(i);
        MenuItemConfig item = new MenuItemConfig(context, nextItem);
        items.add(item);
      } catch (JSONException e) {
        Log.e(TAG, "Unable to parse menu item", e);
      }
    }

    return items;
  }

  /**
   * Each string goes to the builder together with the context, so resolution happens there. The
   * title is passed as it was already resolved in the constructor.
   */
  public Action createAction(Context ctx, ScreenMode screenMode) {
    return new Action.ActionBuilder()
        .setTitle(title)
        .setAction(ctx, action, null)
        .setParameter(ctx, parameter, null)
        .setConfiguration(ctx, config, null)
        .setAffinity(screenMode)
        .setConfirm(ctx, confirm)
        .setTarget(ctx, target, null)
        .setAnimation(ctx, animation, null)
        .setStatistics(ctx, statistics, null)
        .setContent(ctx, content, null)
        .setAffinity(ctx, affinity, null)
        .setCompleteName(ctx, completeAction, null)
        .build(ctx);
  }

  /**
   * @return an action that also holds a source screen mode
   */
  public Action createActionWithSource(Context context, ScreenMode screenAffinity, ScreenMode affinityMode) {
    // Differs from createAction by passing affinityMode through setAffinityMode instead of the
    // item's affinity string.
    return new Action.ActionBuilder()
        .setTitle(title)
        .setAction(context, action, null)
        .setParameter(context, parameter, null)
        .setConfiguration(context, config, null)
        .setAffinity(screenAffinity)
        .setConfirm(context, confirm)
        .setContent(context, content, null)
        .setTarget(context, target, null)
        .setAnimation(context, animation, null)
        .setStatistics(context, statistics, null)
        .setAffinityMode(affinityMode)
        .setCompleteName(context, completeAction, null)
        .build(context);
  }

  public boolean execute(Context ctx, ScreenMode screenMode) {
    Action a = createAction(ctx, screenMode);
    return a.execute(ctx);
  }

  public String getAction() {
    return action;
  }

  public String getBadgeOverride() {
    return badgeOverride;
  }

  public BadgeType getBadgeType() {
    return badgeType;
  }

  public String getBadgeValue() {
    return badgeValue;
  }

  public String getIcon() {
    return icon;
  }

  public String getSubtitle() {
    return subtitle;
  }

  public String getTitle() {
    return title;
  }

  /**
   * False when the item had no badge object, since badgeValue is then null. When a badge object is
   * present, the value is never null.
   */
  public boolean hasBadge() {
    return badgeType != null && badgeValue != null;
  }

}
