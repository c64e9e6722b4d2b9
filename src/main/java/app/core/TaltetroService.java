/*
 * Offers one static helper that builds an item Intent for a view id and status callback by
 * delegating to SyncResultReceiver.createItemIntent.
 */
package app.core;

import android.app.Service;
import android.content.Context;
import android.content.Intent;

import app.sync.SyncResultReceiver;

public abstract class TaltetroService extends Service
{
  public static Intent createIntent(Context context, String viewId, StatusCallback callback)
  {
    return SyncResultReceiver.createItemIntent(context, viewId, callback);
  }
}
