/*
 * Shows a play button for one audio item and plays it with a MediaPlayer. onCreate prepares the
 * player only when the trigger store reports the content key or URL as available; otherwise, or
 * after an IOException, the player stays null and onCreateView disables the button. A tap toggles
 * between pausing and restarting playback, onCompletion and onPause reset the icon to play, and
 * onDestroy stops and releases the player.
 */
package app.ui2;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.io.FileInputStream;
import java.io.IOException;

import app.core.DrawableIds;
import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;

import se.lanteno.taltetro.Action;

public class AudioFragment extends PageFragment implements MediaPlayer.OnCompletionListener {
  private static final String logTag2 = "a";

  private MediaPlayer mediaPlayer;
  private ImageView playButton;

  @Override
  public void onCreate(Bundle savedState) {
    super.onCreate(savedState);
    try {
      getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
      String uri = getContentKeyOrUrl();
      if (getTriggerStore().isAvailable(uri)) {
        // MediaPlayer allows the descriptor to be closed once setDataSource returns, so the stream
        // is closed in finally after prepare, on success or failure.
        FileInputStream fis = new FileInputStream(getTriggerStore().getFile(uri));
        try {
          getActivity().setVolumeControlStream(AudioManager.STREAM_MUSIC);
          mediaPlayer = new MediaPlayer();
          mediaPlayer.setDataSource(fis.getFD());
          mediaPlayer.prepare();
          mediaPlayer.setOnCompletionListener(this);
        } finally {
          fis.close();
        }
      }
    } catch (IOException e) {
      Log.e(logTag2, "Failed to load audio.", e);
      // A failure in setDataSource or prepare can leave a half-built player; it is released and
      // nulled, so every later callback treats the audio as absent.
      if (mediaPlayer != null) {
        mediaPlayer.release();
      }
      mediaPlayer = null;
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
    View v = super.onCreateView(inflater, container, savedState);
    View audioLayout = inflater.inflate(
            ResourceIds3.resIdAudioLayout,
            (ViewGroup) v.findViewById(ResourceIds2.resIdContentContainer), true);
    getImageLoader().applyBackground(getActivity(), audioLayout, "tint");

    playButton = (ImageView) audioLayout.findViewById(ResourceIds2.resIdPlayButton);
    // With no prepared player the button is disabled instead, so the click listener never runs
    // against a null player.
    if (mediaPlayer != null) {
      playButton.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            playButton.setImageResource(DrawableIds.resIdIconPlay);
          } else {
            // Playback always rewinds to 0 before starting, so a tap after a pause restarts the
            // clip rather than resuming it.
            mediaPlayer.seekTo(0);
            mediaPlayer.start();
            playButton.setImageResource(DrawableIds.resIdIconPause);
          }
        }
      });
    } else {
      playButton.setEnabled(false);
    }
    return setupContainer(v);
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    if (mediaPlayer != null) {
      mediaPlayer.stop();
      mediaPlayer.release();
    }
  }

  @Override
  public void onCompletion(MediaPlayer mediaPlayer) {
    // Playback has finished; the icon returns to play, so the next tap restarts from the
    // beginning.
    playButton.setImageResource(DrawableIds.resIdIconPlay);
  }

  @Override
  public void onPause() {
    super.onPause();
    // Playback stops when the fragment leaves the foreground, and the icon is reset so it matches
    // the paused player.
    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
      mediaPlayer.pause();
      playButton.setImageResource(DrawableIds.resIdIconPlay);
    }
  }

  /**
   * Creates audio fragments routed to the DETAIL screen mode, attaching the action through
   * PageFragment.
   */
  public static class Factory implements FragmentFactory {
    @Override
    public ScreenMode getRouter() {
      return ScreenMode.DETAIL;
    }

    @Override
    public AudioFragment createFragment(Action action) {
      AudioFragment fragment = new AudioFragment();
      return (AudioFragment) PageFragment.attachAction(fragment, action);
    }
  }
}
