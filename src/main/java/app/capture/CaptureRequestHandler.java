/*
 * Turns an Action's parameter into a CaptureRequest and tells the listener about it. For START it
 * asks the listener to launch for a result under code 3745, passing itself as the callback. A
 * successful result with that code then hands the returned data URI to onCaptured.
 */
package app.capture;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;

import app.component.BaseComponent;
import app.component.ComponentException;
import app.intent2.IntentDelegate;
import se.lanteno.taltetro.Action;

public abstract class CaptureRequestHandler extends BaseComponent implements IntentDelegate.ResultCallback {
  private static final String TAG = "c";

  private final CaptureCallbacks listener;

  public CaptureRequestHandler(Context context, CaptureCallbacks listener) {
    super(context);
    this.listener = listener;
  }

  @Override
  public boolean handle(Context context, final Action request) {
    try {
      CaptureRequest captureRequest = CaptureRequest.fromRequest(request.getParameter(), request
          .getConfiguration());

      // The listener hears about every parsed request before the action is checked, so non-START
      // requests also reach onCaptureRequest.
      listener.onCaptureRequest(context, captureRequest);

      if (captureRequest.getAction() == CaptureAction.START) {
        // Passing this routes the result back to onActivityResult below with the same code.
        listener.startForResult(3745, this);
        return true;
      }
      else {
        Log.w(TAG, "Unexpected request " + captureRequest);
      }
    }
    catch (ComponentException e) {
      Log.e(TAG, "Could not resolve request: " + request.getParameter(), e);
    }

    // False means the action was not handled, either because parsing failed or because the action
    // was not START.
    return false;
  }

  @Override
  public void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Other request codes and non-OK results are ignored.
    if (requestCode == 3745 && resultCode == Activity.RESULT_OK) {
      // A RESULT_OK with no Intent still calls onCaptured, passing null.
      Uri imageUri = data != null ? data.getData() : null;
      listener.onCaptured(imageUri);
    }
  }
}
