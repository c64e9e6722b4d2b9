/*
 * Parses a capture request URI into fixed settings: the action from the last segment, and media
 * type, size, quality, length and camera facing from query parameters, plus the caller string.
 * Instances come only from fromRequest, which rejects empty input before parsing.
 */
package app.capture;

import android.net.Uri;
import android.text.TextUtils;

import app.component.ComponentException;
import app.component.UriParams;
import app.util.CellConfigs;

public class CaptureRequest extends UriParams {
  private final MediaType mediaType;
  private final CaptureAction action;
  private final int maxSize;
  private final int quality;
  private final int maxLength;
  private final String caller;
  private final int cameraFacing;

  private CaptureRequest(Uri uri, String caller) {
    super(uri);
    // For example, a last segment of "start" gives START, while any other segment gives UNKNOWN.
    this.action = CaptureAction.parse(getLastSegment());
    this.mediaType = MediaType.parse(uri.getQueryParameter("type"));
    // The maxsize parameter falls back to 0, and maxlength below falls back to 600.
    this.maxSize = getInt("maxsize", 0);
    this.quality = CellConfigs.parseLevel(uri.getQueryParameter("quality"));
    this.maxLength = getInt("maxlength", 600);
    this.cameraFacing = parseCameraFacing(uri);
    this.caller = caller;
  }

  public static CaptureRequest fromRequest(String parameter, String caller) throws ComponentException {
    // Null or empty text fails here; any non-empty string goes straight to Uri.parse without
    // further checks.
    if (TextUtils.isEmpty(parameter)) {
      throw new ComponentException("Request is empty");
    }
    Uri uri = Uri.parse(parameter);
    return new CaptureRequest(uri, caller);
  }

  // 0 for the front camera, 1 for any other value
  private int parseCameraFacing(Uri uri) {
    final String cameraFacing = uri.getQueryParameter("camera");
    return "front".equals(cameraFacing) ? 0 : 1;
  }

  public int getCameraFacing() {
    return cameraFacing;
  }

  public CaptureAction getAction() {
    return action;
  }

  public String getCaller() {
    return caller;
  }

  public int getMaxLength() {
    return maxLength;
  }

  public int getMaxSize() {
    return maxSize;
  }

  public int getQuality() {
    return quality;
  }

  public MediaType getMediaType() {
    return mediaType;
  }

  /**
   * Quality below 40 counts as low: 39 is low, 40 is not.
   */
  public boolean isLowQuality() {
    return quality < 40;
  }
}
