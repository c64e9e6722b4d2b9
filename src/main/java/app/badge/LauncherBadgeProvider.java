/*
 * Sets the app's launcher badge count by calling a badge content provider, and reports one
 * launcher package as supported.
 */
package app.badge;

import android.content.ComponentName;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;

import java.util.Collections;
import java.util.List;

import app.launcher.LauncherBadge;

public class LauncherBadgeProvider implements LauncherBadge {
  private final Uri badgeUri = Uri.parse("content://com.android.badge/badge");

  @Override
  public List getSupportedLaunchers() {
    return Collections.singletonList("com.zui.launcher");
  }

  @Override
  public void setBadgeCount(Context context, ComponentName componentName, int badgeCount) {
    Bundle bundle = new Bundle();
    bundle.putInt("app_badge_count", badgeCount);
    // The count travels only in the extras bundle under app_badge_count, sent through
    // ContentResolver.call on the badge URI; nothing is read back from the call's result.
    context.getContentResolver().call(badgeUri, "setAppBadgeCount", null, bundle);
  }
}
