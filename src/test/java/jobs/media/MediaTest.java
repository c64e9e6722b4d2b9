/*
 * Tests audio and video playback: a data item played by the playaudio action, push-to-talk
 * recording uploaded to a local backend, and the media source of the full-screen player. Before
 * each test the process is reset and Robolectric's media player shadow is configured. Every data
 * source then reports a 2000 ms duration, and each MediaPlayer created is appended to players.
 * This lets a test reach the player the app made without touching the app's fields.
 */
package jobs.media;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.media3.common.Player;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import app.ui2.RecordFragment;
import jobs.shell.Host;
import se.lanteno.taltetro.R;
import se.lanteno.taltetro.TaltetroActivity;
import se.lanteno.taltetro.cell.dynamic.content.player.FullscreenPlayerActivity;
import se.lanteno.taltetro.cell.dynamic.content.player.TalteTroPlayerView;

/** Audio played from data items, and the full-screen video player. */
@RunWith(RobolectricTestRunner.class)
public class MediaTest {

    /**
     * Filled by the create listener in creation order; the last entry is the most recently created
     * player.
     */
    private final List<MediaPlayer> players = new ArrayList<>();

    @Before
    public void newProcess() throws Exception {
        Host.newProcess();
        // Any data source gets a 2000 ms duration and no preparation delay, so the app's player
        // can start without real media.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
    }

    @Test
    public void playaudioPlaysADataItem() throws Exception {
        // Puts chime.m4a in place as a synced item so playaudio can resolve it by name.
        Host.item("chime.m4a", new byte[]{0, 0, 0, 24});
        Activity screen = Host.start(null);

        assertTrue(Host.dispatch(screen, "{\"action\": \"playaudio\", \"parameter\": \"chime.m4a\"}"));

        // The newest player is the one playaudio created; STARTED shows it was prepared and then
        // started.
        MediaPlayer player = players.get(players.size() - 1);
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(player).getState());
    }

    /**
     * Holds the push-to-talk button for two seconds, writing bytes into the recorder's output file
     * in between. The recording must then reach the backend as a PUT under the configured path,
     * with the configured user as sender.
     */
    @Test
    public void pushToTalkRecordsWhileHeldAndUploadsTheRecording() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.POST_NOTIFICATIONS);
        Host.item("config-talk.json", "{\"title\": \"Talk\", \"backend\": \"recordings\", \"path\": \"/crew\", \"user\": \"Ada\", \"text\": \"Hold to talk\"}");
        try (Host.Backend backend = new Host.Backend()) {
            // Points the recordings backend named in config-talk.json at the local server so the
            // upload lands there.
            Host.root("backends", new JSONObject().put("recordings", new JSONObject().put("url", backend.url + "/recordings")));
            TaltetroActivity page = (TaltetroActivity) Host.open(Host.start(null), "{\"action\": \"view-ptt\", \"config\": \"config-talk.json\"}");
            View button = page.findViewById(R.id.pttButton);
            assertEquals("Hold to talk", ((TextView) button).getText().toString());

            // ACTION_DOWN at time 0 starts recording and ACTION_UP at 2000 ms ends it.
            button.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
            // The microphone fills the file the recorder writes.
            Field file = RecordFragment.class.getDeclaredField("audioFile");
            // audioFile is private, so reflection reads the path the fragment records to.
            file.setAccessible(true);
            Files.write(((File) file.get(page.getFragment())).toPath(), new byte[]{0, 0, 0, 24});
            button.dispatchTouchEvent(MotionEvent.obtain(0, 2000, MotionEvent.ACTION_UP, 0, 0, 0));
            // Advances the main looper one second so work posted after release, such as the
            // upload, can run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            // Each await polls up to about 5 s; the second confirms the request carrying sender
            // Ada is that same PUT.
            assertNotNull(backend.await("PUT /recordings/crew/"));
            assertTrue(backend.await("\"sender\":\"Ada\"").startsWith("PUT /recordings/crew/"));
        }
    }

    /**
     * Starts the player activity from an intent carrying the URI and takes the player view as the
     * first child of the content frame's first child; its current media item must carry the same
     * URI.
     */
    @Test
    public void fullscreenPlayerPlaysItsSource() throws Exception {
        Activity screen = Host.start(FullscreenPlayerActivity.Companion.createIntent(
                RuntimeEnvironment.getApplication(), Uri.parse("https://example.org/clip.mp4")));

        ViewGroup frame = (ViewGroup) ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        TalteTroPlayerView playerView = (TalteTroPlayerView) frame.getChildAt(0);
        Player player = playerView.getPlayer();
        assertEquals("https://example.org/clip.mp4", player.getCurrentMediaItem().localConfiguration.uri.toString());
    }
}
