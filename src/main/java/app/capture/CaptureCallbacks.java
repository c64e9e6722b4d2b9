/*
 * Callbacks a capture handler uses to announce a parsed request, launch a capture for a result,
 * and report the captured image URI.
 */
package app.capture;

import android.content.Context;
import android.net.Uri;

import app.intent2.IntentDelegate;

public interface CaptureCallbacks {
  void startForResult(int requestCode, IntentDelegate.ResultCallback resultCallback);

  void onCaptured(Uri imageUri);

  void onCaptureRequest(Context context, CaptureRequest captureRequest);
}
