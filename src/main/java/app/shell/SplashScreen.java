package app.shell;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.PlayerUtils;

import app.core.ResourceAccess;
import app.core.ResourceIds;

import se.lanteno.taltetro.statistics.StatisticsHub;

import taltetro.binding.BindingResolver;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Random;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows one picked splash image over the whole window, fades it out after a delay and optionally
 * plays a sound.
 */
public class SplashScreen {

    private static final String TAG = "g";
    private final AppCompatActivity activity;
    private MediaPlayer player;


    public SplashScreen(AppCompatActivity activity) {
        this.activity = activity;
    }

    /**
     * Find the index from the splash list that should be shown, taking into account
     * the total size of the splash list and the order determined by the order attribute.
     * The next usage of this method will still return the next number in order, corresponding
     * with the next cyclic pick from the splash list.
     *
     * @param splashCount the number of splashes in the splash list
     * @return the index of the next splash screen to display.
     */
    private int nextIndex(final int splashCount) {
        SharedPreferences preferences = activity.getSharedPreferences("splashpreferences", Context.MODE_PRIVATE);
        // The index persists across launches in "splashpreferences", which gives a cyclic order.
        int lastIndex = preferences.getInt("index", 0);
        // Store the index of the next splash screen to show.
        preferences.edit().putInt("index", (lastIndex + 1) % splashCount).commit();
        // With 3 splashes and a stored 2, this returns 2 and stores 0. A stored 4 left over from a
        // longer list gives 1. A splashCount of 0 throws ArithmeticException.
        return lastIndex % splashCount;
    }

    public void stopSound() {
        if (player != null) {
            player.stop();
            player.release();
            player = null;
        }
    }

    public boolean showSplash(String splashIdentifier) {
        final ImageView splash = new ImageView(activity);

        // We override the touch interaction to avoid users canceling the splash screen.
        splash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }

        });

        final FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT);
        splash.setLayoutParams(lp);
        splash.setScaleType(ImageView.ScaleType.CENTER_CROP);

        String order = "random";
        String soundcue = null;
        // These defaults apply when the config omits the values, or when the resource is a bare
        // array: random order and 1000 ms.
        int delay = 1000;

        final ResourceAccess res = new ResourceAccess(activity);
        JSONArray splashes;
        try {
            JSONObject splashObject = new JSONObject(res.readString(splashIdentifier));
            order = splashObject.optString("order", order);
            String contents = splashObject.getString("content");
            // The bound text is tried first as a resource name. If that cannot be read, it is
            // parsed as a literal JSON array.
            contents = BindingResolver.resolveTextSource(activity, contents, null);
            // The content is allowed to be a reference to its contents.
            try {
                splashes = new JSONArray(res.readString(contents));
            } catch (IOException io) {
                splashes = new JSONArray(contents);
            }
            // optString yields "" for an absent key, never null, so isAvailable decides whether a
            // sound plays.
            soundcue = splashObject.optString("sound");
            // The delay is given in seconds: 1.5 becomes 1500 ms.
            delay = (int) (splashObject.optDouble("delay", 1) * 1000);
            // Prepare the sound, which plays when the splash starts animating out.
            // If the device is in silent mode, then we do not play sounds.
            if (soundcue != null && res.isAvailable(soundcue) && PlayerUtils.isRingerNormal(activity)) {
                activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
                player = new MediaPlayer();
                FileInputStream is = new FileInputStream(res.getFile(soundcue));
                try {
                    player.setDataSource(is.getFD());
                    // Prepared synchronously so playback can start the moment the fade-out begins. A
                    // failure here throws IOException and fails the whole splash.
                    player.prepare();
                } finally {
                    is.close();
                }
            }
        } catch (JSONException e) {
            // If the splash resource is an array rather than an object, read it as the list of splashes.
            try {
                // Also reached when "content" is missing or not valid JSON. On this path, order,
                // delay and sound keep their defaults.
                splashes = new JSONArray(res.readString(splashIdentifier));
            } catch (Exception e1) {
                Log.e(TAG, "Could not load splash", e1);
                return false;
            }
        } catch (IOException e) {
            Log.e(TAG, "Could not load splash " + splashIdentifier, e);
            return false;
        }

        // An empty list throws in nextIndex or nextInt. The catch below turns that into false.
        try {
            // Pick any of the splashes.
            int pickIndex = ("ordered".equals(order)) ?
                    nextIndex(splashes.length()) : new Random().nextInt(splashes.length());
            String splashName = splashes.getString(pickIndex);
            splash.setImageURI(res.getUri(splashName));

            StatisticsHub.INSTANCE.recordAction("show-splash", splashName, "");

            // Add the splash view
            ((ViewGroup) activity.getWindow().getDecorView()).addView(splash);
            // Stop showing the splash view after the delay.
            new Timer().schedule(new TimerTask() {
                @Override
                public void run() {
                    // The Timer runs on its own thread, and views may only be changed on the UI
                    // thread.
                    activity.runOnUiThread(new Runnable() {
                        public void run() {

                            Animation fadeOutAnimation = AnimationUtils.loadAnimation(activity, ResourceIds.fadeOut);
                            fadeOutAnimation.setAnimationListener(new Animation.AnimationListener() {

                                @Override
                                public void onAnimationStart(Animation animation) {
                                    // Play the prepared sound cue, if any.
                                    if (player != null) {
                                        // player is null when no sound was prepared or stopSound
                                        // already released it.
                                        player.start();
                                    }

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {
                                    // Do nothing
                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    ((ViewGroup) activity.getWindow().getDecorView()).removeView(splash);
                                    // The notification is shown only after the splash view is
                                    // gone.
                                    NotificationHelper.showNotification(activity, new ResourceAccess(activity));
                                }

                            });
                            splash.startAnimation(fadeOutAnimation);
                        }
                    });
                }
            }, delay);
        } catch (Exception e) {
            Log.e(TAG, "Could not load splash", e);
            return false;
        }
        // True means the splash is on screen. Its removal happens later, asynchronously.
        return true;
    }


}
