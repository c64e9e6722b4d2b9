/*
 * Holds a helper that sets a VideoView's audio focus request, which the platform supports only
 * from Android O; on older versions the call is skipped.
 */
package app.util;

import android.os.Build;
import android.widget.VideoView;

public final class VideoViewUtils {

    public static final void setAudioFocus(VideoView videoView, int focusRequest) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            videoView.setAudioFocusRequest(focusRequest);

    }


    public static final VideoViewUtils INSTANCE;

    private VideoViewUtils() {
    }

    static {
        VideoViewUtils instance = new VideoViewUtils();
        INSTANCE = instance;
    }
}
