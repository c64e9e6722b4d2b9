/*
 * Checks the media and map pages of the app under Robolectric: audio and video playback, the
 * push-to-talk recorder, the PDF page, and the map, places and place-detail pages. Each test opens
 * a view action through the shared Views helper, then inspects the resulting page through its
 * views, Robolectric shadows, or private fields read with the field helper at the bottom. Screens
 * opened during a test are closed after it through Views.close. Playback tests set a global
 * ShadowMediaPlayer media-info provider, because the shadow players only know about sources the
 * provider describes.
 */
package jobs.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.github.barteksc.pdfviewer.PDFView;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowVideoView;

import app.core.ResourceIds2;
import map.ContentMapFragment;
import map.SingleLocationMapFragment;
import se.lanteno.taltetro.TaltetroActivity;

/** Audio, video, push-to-talk, PDF and the map views, as far as their libraries run here. */
@RunWith(RobolectricTestRunner.class)
public class MediaAndMapViewsTest {

    /**
     * Runs after every test, so a page from one test does not stay registered while the next test
     * runs.
     */
    @After
    public void close() {
        Views.close();
    }

    @Test
    public void audioPlaysItsItemFromThePlayButtonOrDisablesItWithoutTheItem() throws Exception {
        // Collects every MediaPlayer created from here on, so the test can reach the player the
        // audio page builds for itself.
        List<MediaPlayer> players = new ArrayList<>();
        // Every source gets a 1000 ms duration and no preparation delay, so a player can be
        // prepared at once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(player));
        TaltetroActivity home = Views.start();
        View page = Views.page(Views.open(home, "{\"action\": \"view-audio\", \"title\": \"Audio\", \"content\": \"tone.mp3\"}")).getView();
        ImageView play = page.findViewById(ResourceIds2.resIdPlayButton);

        // The first click starts the first player the page created; the second click below pauses
        // it again.
        play.performClick();

        assertTrue(players.get(0).isPlaying());
        play.performClick();
        assertTrue(!players.get(0).isPlaying());
        // without its item the button is off
        page = Views.page(Views.open(home, "{\"action\": \"view-audio\", \"title\": \"Audio\", \"content\": \"missing.mp3\"}")).getView();
        // With an item name the cache does not hold, the page still opens, but its play button is
        // disabled.
        assertTrue(!page.findViewById(ResourceIds2.resIdPlayButton).isEnabled());
    }

    @Test
    public void videoPlaysItsUrlOnceReady() throws Exception {
        View page = Views.show("{\"action\": \"view-video\", \"title\": \"Video\", \"content\": \"http://127.0.0.1:9/clip.mp4\"}");
        VideoView video = Views.find(page, VideoView.class);
        ShadowVideoView shadow = shadowOf(video);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        // A player built by the test stands in for the one the VideoView would prepare, because
        // the shadow view only records the URI and its listeners.
        MediaPlayer player = new MediaPlayer();
        player.setDataSource("http://127.0.0.1:9/clip.mp4");
        player.prepare();

        assertEquals("http://127.0.0.1:9/clip.mp4", shadow.getVideoURIString());
        // The test fires the page's own prepared listener by hand, and the page must then start
        // the player and set it to loop.
        shadow.getOnPreparedListener().onPrepared(player);
        assertTrue(player.isPlaying() && player.isLooping());
    }

    @Test
    public void pushToTalkRecordsFromTheMicrophoneWhileHeld() throws Exception {
        // Without this grant the page would have no microphone permission to record with.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        Fragment fragment = Views.page(Views.open(Views.start(), "{\"action\": \"view-ptt\", \"title\": \"Talk\", "
                + "\"config\": {\"type\": \"literal\", \"value\": {\"path\": \"/ptt\", \"text\": \"Hold to talk\"}}}"));
        View page = fragment.getView();
        TextView button = page.findViewById(ResourceIds2.pttButton);

        assertEquals("Hold to talk", button.getText().toString());
        long now = SystemClock.uptimeMillis();
        // A press at (1, 1) with no meta state starts recording; the idle below runs any work the
        // page posted to begin it.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        Views.idle();
        // The page's private recorder field is read so its shadow can report state and audio
        // source.
        MediaRecorder recorder = (MediaRecorder) field(fragment, "recorder");
        assertEquals(ShadowMediaRecorder.STATE_RECORDING, shadowOf(recorder).getState());
        assertEquals(MediaRecorder.AudioSource.MIC, shadowOf(recorder).getAudioSource());
        // The release comes 1500 ms after the press, so the hold has a real length.
        button.dispatchTouchEvent(MotionEvent.obtain(now, now + 1500, MotionEvent.ACTION_UP, 1, 1, 0));
        // The main looper is advanced 600 ms so any delayed stop or release the page posted runs
        // before the state is checked.
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
    }

    @Test
    public void pdfHandsItsItemToThePdfViewAndReportsAMissingOne() throws Exception {
        TaltetroActivity home = Views.start();
        View page = Views.page(Views.open(home, "{\"action\": \"view-pdf\", \"title\": \"Pdf\", \"content\": \"doc.pdf\"}")).getView();

        assertNotNull(Views.find(page, PDFView.class));
        // When the item exists, the status text is hidden and the PDF view takes the page.
        assertEquals(View.GONE, page.findViewById(ResourceIds2.resIdStatus).getVisibility());

        View missing = Views.page(Views.open(home, "{\"action\": \"view-pdf\", \"title\": \"Pdf\", \"content\": \"missing.pdf\"}")).getView();
        // A missing item leaves the status view visible with this message instead.
        assertEquals("Invalid URL", ((TextView) missing.findViewById(ResourceIds2.resIdStatus)).getText().toString());
    }

    @Test
    public void mapShowsAMarkerPerLocatedItemWhoseInfoWindowRunsItsDetailAction() throws Exception {
        FragmentActivity screen = Views.open(Views.start(), "{\"action\": \"view-map\", \"config\": \"config-places.json\"}");
        // back on the screen, the page listens to the info windows of the map it has by now
        Views.comeBack(screen);
        Fragment page = Views.page(screen);
        assertTrue(page instanceof ContentMapFragment);
        // The map and its marker list are private fields, read through reflection, because the
        // test has no public way to reach them.
        GoogleMap map = (GoogleMap) field(page, "map");
        List<Marker> markers = (List<Marker>) field(map, "markers");
        List<Object> titles = new ArrayList<>();
        for (Marker marker : markers) {
            titles.add(field(marker, "title"));
        }

        // The markers carry their items' titles in the order the list holds them.
        assertEquals(Arrays.asList("Slottet", "Kastellet"), titles);
        ((GoogleMap.OnInfoWindowClickListener) field(map, "onInfoWindowClickListener")).onInfoWindowClick(markers.get(1));
        assertEquals("Kastellet", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void placesSwitchBetweenTheMapAndTheList() throws Exception {
        Fragment page = Views.page(Views.open(Views.start(), "{\"action\": \"view-places\", \"config\": \"config-places.json\"}"));
        List<Fragment> children = page.getChildFragmentManager().getFragments();

        // The map is the first child fragment; the list is the second and starts hidden, yet it
        // still holds its three rows.
        assertTrue(children.get(0) instanceof ContentMapFragment);
        assertTrue(children.get(1).isHidden());
        assertEquals(3, Views.find(children.get(1).getView(), ListView.class).getCount());
    }

    @Test
    public void placeDetailShowsTheBindingsOfItsItemBesideTheMap() throws Exception {
        // The selection JSON is the item the detail action runs for, and the page binds its name
        // and location from it.
        Fragment page = Views.page(Views.open(Views.start(), "{\"action\": \"view-placedetail\", \"config\": \"config-place.json\"}",
                "{\"name\": \"Slottet\", \"location\": \"59.3268, 18.0717\"}"));

        assertTrue(page instanceof SingleLocationMapFragment);
        assertEquals(Arrays.asList("Slottet"), Views.texts(Views.find(page.getView(), ListView.class)));
        // The location string "59.3268, 18.0717" becomes a LatLng; the latitude is compared within
        // 0.001.
        assertEquals(59.3268, ((LatLng) field(page, "position")).latitude, 0.001);
        // The map is hosted as a child fragment under the "mapFragment" tag.
        assertNotNull(page.getChildFragmentManager().findFragmentByTag("mapFragment"));
    }

    /**
     * Reads a private field through reflection. It looks only at fields declared on the object's
     * runtime class, so an inherited field throws NoSuchFieldException.
     */
    private static Object field(Object owner, String name) throws Exception {
        Field field = owner.getClass().getDeclaredField(name);
        field.setAccessible(true);
        return field.get(owner);
    }
}
