/*
 * Turns a player's JSON configuration into playback and layout settings. Fill mode becomes a
 * resize mode, the loop flag becomes a repeat mode, and autoplay and ambient become nullable
 * flags. The public readers delegate to private parsers built on org.json's opt accessors, so
 * missing keys fall back to defaults instead of throwing.
 */
package app.player;

import androidx.media3.common.Player;
import androidx.media3.ui.AspectRatioFrameLayout;

import org.json.JSONObject;

import kotlin.jvm.internal.Intrinsics;

public abstract class PlayerJsonKt {

  public static final int readResizeMode(JSONObject json) {
    return parseFillMode(json);
  }

  public static final int readRepeatMode(JSONObject json) {
    return parseLoop(json);
  }

  public static final Boolean readAutoplay(JSONObject json) {
    return parseAutoplay(json);
  }

  public static final Boolean readAmbient(JSONObject json) {
    return parseAmbient(json);
  }

  /**
   * Returns null when "ambient" is absent, so callers can tell unset from false; a present value
   * that optBoolean cannot read as true gives false.
   */
  private static Boolean parseAmbient(JSONObject json) {
        boolean has = json.has("ambient");

    Boolean ambient;
    if (has) {
      boolean optBoolean = json.optBoolean("ambient");

    ambient = Boolean.valueOf(optBoolean);
        } else {
    ambient = (Boolean) null;
        }
    return ambient;
    }

    private static Boolean parseAutoplay(JSONObject json) {
        boolean has = json.has("autoplay");

    Boolean autoplay;
    if (has) {
      boolean optBoolean = json.optBoolean("autoplay");

      autoplay = Boolean.valueOf(optBoolean);
        } else {
      autoplay = (Boolean) null;
        }
    return autoplay;
    }

    private static int parseLoop(JSONObject json) {
        int repeatMode;
        // A missing or non-true "loop" turns repeat off; true repeats the whole playlist.
        boolean optBoolean = json.optBoolean("loop");

        if (optBoolean) {
            repeatMode = Player.REPEAT_MODE_ALL;
        } else {
            repeatMode = Player.REPEAT_MODE_OFF;
        }
        return repeatMode;
    }

    private static int parseFillMode(JSONObject json) {
        int resizeMode;
        // Only the exact string "fill" picks zoom, which crops to fill the view; any other value,
        // including an absent key read as an empty string, keeps fit.
        boolean isFill = Intrinsics.areEqual(json.optString("mode"), "fill");

        if (isFill) {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_ZOOM;
        } else {
            resizeMode = AspectRatioFrameLayout.RESIZE_MODE_FIT;
        }
        return resizeMode;
    }
}
