/*
 * Plays a video taken from the page content in a VideoView, with a progress bar while loading and
 * an error view as a fallback. The fragment is retained, so on recreation onCreateView moves the
 * existing VideoView into the new layout instead of loading again. loadVideo resolves the path
 * through the trigger store or as a plain URI. onPrepared then applies the page config: autoplay,
 * loop, controls and a "fill" mode that scales the view to cover its container. onPause stores the
 * playback position, and the view reuse path and onPrepared seek back to it.
 */
package app.ui2;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.VideoView;

import java.io.IOException;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.ViewStyler;
import app.logging.Logger;
import app.util.VideoViewUtils;
import taltetro.binding.BindingResolver;
import se.lanteno.taltetro.Action;

import org.json.JSONObject;

public class VideoFragment extends BaseFragment implements MediaPlayer.OnPreparedListener
{
    /**
     * Factory used to route this fragment to the DETAIL screen mode and to create instances with
     * the action attached.
     */
    public static class VideoFragmentFactory implements FragmentFactory
    {
        @Override
        public ScreenMode getRouter()
        {
            return ScreenMode.DETAIL;
        }

        @Override
        public VideoFragment createFragment(Action action)
        {
            return (VideoFragment) BaseFragment.attachAction(new VideoFragment(), action);
        }
    }

    private VideoView videoView;
    private ProgressBar progressBar2;
    private TextView errorView;
    /**
     * Player passed to the last onPrepared; onMessagesChanged reapplies options to it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Position in ms captured by onPause; -1 means nothing has been saved yet.
     */
    private int savedPosition = -1;
    private FrameLayout container;

    /**
     * Reads the config each time, so a message change can alter the options later.
     */
    private void applyPlaybackOptions(MediaPlayer mp)
    {
        boolean autoPlay = true;
        if (getPageConfig() != null) {
            autoPlay = getPageConfig().optBoolean("autoplay", true);
        }

        if (autoPlay && !mp.isPlaying()) {
            mp.start();
        }

        // Looping defaults to off when a config exists, but is turned on when there is no page
        // config at all.
        if (getPageConfig() == null || getPageConfig().optBoolean("loop", false)) {
            mp.setLooping(true);
        }

        String viewMode = "";
        if (getPageConfig() != null) {
            viewMode = getPageConfig().optString("mode", "");
        }

        boolean showControls = true;
        if (getPageConfig() != null) {
            showControls = getPageConfig().optBoolean("controls", true);
        }

        // Controls default to on; in fill mode the controller is anchored to the container because
        // the video view itself may be scaled beyond the screen.
        if (showControls) {
            MediaController mediaController = new MediaController(getActivity());
            mediaController.setKeepScreenOn(true);
            this.videoView.setMediaController(mediaController);

            if ("fill".equals(viewMode)) {
                mediaController.setAnchorView(this.container);
            } else {
                mediaController.setAnchorView(this.videoView);
            }

            // Without autoplay the controller is shown at once so the user can start playback.
            if (!autoPlay) {
                mediaController.show();
            }
        }

        // Reads the container's current size, so it relies on the container having been laid out.
        if ("fill".equals(viewMode)) {
            float viewRatio =
                ((float) this.container.getWidth()) /
                    ((float) this.container.getHeight());
            float videoRatio =
                ((float) mp.getVideoWidth()) / ((float) mp.getVideoHeight());

            // Exactly equal ratios leave the current scale unchanged.
            if (viewRatio == videoRatio) {
                Logger.debug("Video and view had matching ratios.");
            } else {
                float scale;
                // The view is scaled uniformly until it covers the container.
                if (viewRatio > videoRatio) {
                    // Fill width, crop height
                    float vh = this.container.getHeight();
                    float vvh =
                        vh / ((float) mp.getVideoHeight()) * ((float) mp.getVideoWidth());
                    scale = this.container.getWidth() / vvh;
                } else {
                    // Fill height, crop width
                    float vw = this.container.getWidth();
                    // Example: container 1080x1920 and video 1920x1080, so viewRatio 0.5625 is
                    // below 1.778; vvw = 1080/1920 × 1080 = 607.5 and scale = 1920/607.5 ≈ 3.16,
                    // which fills the height and crops the sides.
                    float vvw =
                        vw / ((float) mp.getVideoWidth()) * ((float) mp.getVideoHeight());
                    scale = this.container.getHeight() / vvw;
                }
                this.videoView.setScaleX(scale);
                this.videoView.setScaleY(scale);
            }
        } else {
            this.videoView.setScaleX(1.0f);
            this.videoView.setScaleY(1.0f);
        }
    }

    /**
     * Only an explicit "controls": false in the config triggers the call; without a config nothing
     * happens.
     */
    private void hideControlsIfNeeded()
    {
        if (getPageConfig() != null) {
            boolean showControls = getPageConfig().optBoolean("controls", true);
            if (!showControls) {
                VideoViewUtils.setAudioFocus(this.videoView, 0);
            }
        }
    }

    /**
     * The "errormessage" text is resolved against the content object; the default message is used
     * as the fallback text and when there is no config.
     */
    private String getErrorMessage()
    {
        String message = "Failed to load video";
        JSONObject config = getPageConfig();

        return config != null
            ? BindingResolver.resolveTextSource(getActivity(), config.optString("errormessage", message),
                                                      getContentObject())
            : message;
    }

    /**
     * Shows the progress bar while buffering and hides it when buffering ends or the first frame
     * renders; returning true marks the event as handled.
     */
    private boolean handleVideoInfo(MediaPlayer mp, int what, int extra)
    {
        switch (what) {
        case MediaPlayer.MEDIA_INFO_BUFFERING_START:
            this.progressBar2.setVisibility(View.VISIBLE);
            return true;

        case MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
        case MediaPlayer.MEDIA_INFO_BUFFERING_END:
            this.progressBar2.setVisibility(View.GONE);
            return true;

        default:
            return false;
        }
    }

    @Override
    public void onCreate(Bundle state)
    {
        super.onCreate(state);

        // The IllegalStateException from setRetainInstance is deliberately swallowed.
        try {
            // Retaining the instance keeps videoView, mediaPlayer and savedPosition across
            // activity recreation, which is what lets onCreateView reuse the old VideoView.
            setRetainInstance(true);
        } catch (IllegalStateException iex) {
            // Ignored
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup root = (ViewGroup) view.findViewById(ResourceIds2.contentFrame);
        View contentView = inflater.inflate(ResourceIds3.videoLayout, root, true);

        boolean createVideoView = true;
        // A non-null videoView means the fragment was retained and a view from the previous layout
        // exists.
        if (this.videoView != null) {
            Logger.debug("Re-using old videoView!");

            // Detach the view from its previous layout
            createVideoView = false;
            FrameLayout vvParent = (FrameLayout) this.videoView.getParent();

            // The view must be detached from its old parent before it can be added to the new
            // container.
            vvParent.removeView(this.videoView);

            // Only a positive saved position is applied here; 0 and -1 are skipped.
            if (this.savedPosition > 0) {
                this.videoView.seekTo(this.savedPosition);
            }
        } else {
            this.videoView = new VideoView(getActivity());
            FrameLayout.LayoutParams params =
                new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                                             ViewGroup.LayoutParams.MATCH_PARENT);
            params.gravity = Gravity.CENTER;
            this.videoView.setLayoutParams(params);
        }

        this.videoView.setOnPreparedListener(this);

        this.container =
            (FrameLayout) contentView.findViewById(ResourceIds2.videoContainer);
        // Index 0 puts the video beneath the container's other children, such as the progress bar
        // and error message.
        this.container.addView(this.videoView, 0);

        this.progressBar2 = (ProgressBar) contentView.findViewById(ResourceIds2.progress);

        this.errorView = (TextView) contentView.findViewById(ResourceIds2.errorMessage);
        ViewStyler styler =
            new ViewStyler(getActivity(), getImageLoader(), contentView);
        styler.setTextStyle(ResourceIds2.errorMessage, "error");
        this.errorView.setText(getErrorMessage());

        // Listeners and this call are applied on both paths, since the layout around the view is
        // new each time.
        hideControlsIfNeeded();

        this.videoView.setOnInfoListener((mp, what, extra) -> handleVideoInfo(mp, what, extra));

        // A reused view keeps its current URI, so the video is not reloaded.
        if (createVideoView) {
            loadVideo();
        }

        return setupContainer(view);
    }

    protected void loadVideo()
    {
        // The error view is hidden first, so a successful reload clears an earlier error.
        showError(false);

        String path = getContentValue();

        // An empty path leaves the video view visible but with nothing loaded.
        if (TextUtils.isEmpty(path)) {
            // Nothing to display.
            Logger.warn("No content");
            return;
        }

        Uri uri = null;
        // A path known to the trigger store is turned into a URI through it; anything else is
        // parsed as a URI directly, and an IOException leaves uri null and shows the error.
        if (getTriggerStore().isAvailable(path)) {
            try {
                uri = getTriggerStore().getUri(path);
            } catch (IOException e) {
                showError(true);
                Logger.error(e, "Could not load video");
            }
        } else {
            uri = Uri.parse(path);
        }

        if (uri != null) {
            this.videoView.setVideoURI(uri);

            // The progress bar stays visible until onPrepared or a buffering or rendering info
            // event hides it.
            this.progressBar2.setVisibility(View.VISIBLE);
        } else {
            showError(true);
        }
    }

    /**
     * The error view and video view are shown in turn, never both at once.
     */
    protected void showError(boolean showError)
    {
        if (showError) {
            this.errorView.setVisibility(View.VISIBLE);
            this.videoView.setVisibility(View.GONE);
        } else {
            this.errorView.setVisibility(View.GONE);
            this.videoView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp)
    {
        this.mediaPlayer = mp;

        this.progressBar2.setVisibility(View.GONE);

        // Any saved position, including 0, seeks and starts playback before the options are
        // applied, so the autoplay check then sees a playing player.
        if (this.savedPosition != -1) {
            mp.seekTo(this.savedPosition);
            mp.start();
        }

        applyPlaybackOptions(mp);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Read on every pause, so the position survives recreation of the retained fragment.
        this.savedPosition = this.videoView.getCurrentPosition();
    }

    /**
     * loadVideo sets the URI again, which leads to a new prepare and another call to onPrepared.
     */
    @Override
    public void onMessagesChanged(String ids)
    {
        super.onMessagesChanged(ids);

        hideControlsIfNeeded();

        // Options are reapplied to the current player, if any, before the video is reloaded.
        if (this.mediaPlayer != null) {
            applyPlaybackOptions(this.mediaPlayer);
        }

        loadVideo();
    }
}
