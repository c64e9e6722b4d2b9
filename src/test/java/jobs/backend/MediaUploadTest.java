package jobs.backend;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.stream.Collectors;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import app.network.RequestConfig;
import app.shell.MediaUploader;
import backend.BackendServer;
import se.lanteno.taltetro.TaltetroActivity;

/**
 * The push-to-talk upload: the recording is PUT into a folder named by date under the upload
 * location, then the folder's description is read, given sender, duration and date, and PUT back;
 * the recording is deleted afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public class MediaUploadTest {

    @After
    public void stopBackend() throws Exception {
        Backend.stop();
    }

    @Test
    public void recordingIsUploadedWithItsDescription() throws Exception {
        BackendServer server = Backend.server();
        TaltetroActivity activity = Backend.start("{}");
        File recording = new File(activity.getCacheDir(), "recording.m4a");
        Files.write(recording.toPath(), "audio".getBytes(StandardCharsets.UTF_8));

        MediaUploader.uploadAudio(activity, recording, new RequestConfig("{\"url\":\"" + Backend.url + "/media\"}", null), "/talk", "Alice", 2.46f);
        Backend.await(() -> uploads(server).size() == 3 && !recording.exists());

        String folder = uploads(server).get(0).path.replace("/audio.m4a", "");
        assertEquals("PUT", uploads(server).get(0).method);
        assertEquals("audio", new String(server.get(folder + "/audio.m4a").body, StandardCharsets.UTF_8));
        JSONObject description = new JSONObject(new String(server.get(folder).body, StandardCharsets.UTF_8));
        assertEquals("Alice", description.getString("sender"));
        assertEquals(String.format("%.1f", 2.46f), description.getString("duration"));
        assertFalse(description.getString("date").isEmpty());
    }

    /** The requests to the upload location (the start makes its own, such as the push registration check). */
    private static List<BackendServer.Received> uploads(BackendServer server) {
        return server.requests().stream().filter(request -> request.path.startsWith("/media/")).collect(Collectors.toList());
    }
}
