/*
 * Push-to-talk page. Pressing the button asks for the microphone permission and records AAC audio
 * into an MPEG-4 file in the cache directory. Releasing it stops the recording 500 ms later and
 * uploads the file to a backend named in the page config, with path and user text resolved against
 * the page content and the duration in seconds. The touch handler, the asynchronous permission
 * callback and the delayed stop share the recording, pressed, recorder, audioFile and startTime
 * fields. onCreateView must run first, because it finds the button and reads the config that the
 * other methods use.
 */
package app.ui2;

import android.Manifest;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.karumi.dexter.Dexter;
import com.karumi.dexter.listener.PermissionGrantedResponse;

import app.core.FragmentFactory;
import app.core.ResourceIds2;
import app.core.ResourceIds3;
import app.core.ScreenMode;
import app.core.Theme;
import app.network.RequestConfig;
import app.shell.MediaUploader;

import taltetro.backend.BackendRegistry;
import taltetro.binding.BindingResolver;
import taltetro.binding.DateFormatFactory;

import permissions.PermissionDeniedListener;

import se.lanteno.taltetro.Action;

import java.io.File;
import java.io.IOException;
import java.util.Date;

import org.json.JSONObject;

public class RecordFragment extends PageFragment implements View.OnTouchListener {
	private static final String TAG = "r0";
	private MediaRecorder recorder;
	private File audioFile;
	/**
	 * True only between a successful recorder start and the next stop; touch-up reads it to decide
	 * whether to schedule a stop.
	 */
	private boolean recording = false;
	private TextView recordButton;
	private int buttonColor, buttonColorPressed;
	private String name, backend, path, user, text;
	private long startTime;
	private FrameLayout container;
	/**
	 * Tracks whether the button is held. The permission callback may run after release, and it
	 * checks this to schedule the stop itself.
	 */
	private boolean pressed;
	/**
	 * Stops run 500 ms after release through this handler, and reusing one Runnable lets
	 * removeCallbacks cancel a pending stop.
	 */
	private final Handler stopHandler = new Handler();
	private final Runnable stopRunnable = new Runnable() {
		@Override
		public void run() {
			stopRecording();
		}
	};
	
	/**
	 * The name is the current time to the second plus .m4a, in the activity's cache directory.
	 * deleteOnExit removes it only when the VM exits normally.
	 */
	private File createAudioFile() {
		Date now = new Date();
		String filename = DateFormatFactory.getDateFormat("yyyy-MM-dd'T'HH:mm:ss").format(now) + ".m4a";
		Log.d(TAG, "File with filename: " + filename);
		File result = new File(getActivity().getCacheDir(), filename);
		result.deleteOnExit();
		return result;
	}
	
	/**
	 * Recording begins only in the permission-granted callback, so when permission is refused
	 * recording stays false and touch-up schedules no stop.
	 */
	private void startRecording() {
		Dexter.withContext(getContext())
		.withPermission(Manifest.permission.RECORD_AUDIO)
		.withListener(new PermissionDeniedListener(getActivity(), Manifest.permission.RECORD_AUDIO) {
			@Override
			public void onPermissionGranted(PermissionGrantedResponse response) {
				// A recording that is still running, for example one with a stop pending, has that
				// stop cancelled and is stopped and uploaded before a new recorder replaces it.
				if (recording) {
					stopHandler.removeCallbacks(stopRunnable);
					stopRecording();
				}
	
				recorder = new MediaRecorder();
				recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
				recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
				recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
				audioFile = createAudioFile();
		
				// recording turns true only after start succeeds; on IOException the recorder is
				// reset and released and recording stays false.
				try {
					recorder.setOutputFile(audioFile.getCanonicalPath());
					recorder.prepare();
					recorder.start();
					recording = true;
				} catch (IOException e) {
					Log.e(TAG, "Failed to record to " + audioFile, e);
					recorder.reset();
					recorder.release();
				}
				// startTime is taken after the permission check and prepare, so that time is not
				// counted in the uploaded duration.
				startTime = System.currentTimeMillis();
				// If the finger lifted while the permission check was pending, touch-up saw
				// recording false and scheduled nothing, so the stop is scheduled here.
				if (recording && !pressed) {
					stopHandler.postDelayed(stopRunnable, 500);
				}
			}
		}).check();
	}
	
	/**
	 * Duration is measured before stopping: a call 2300 ms after startTime uploads 2.3 seconds.
	 * MediaRecorder.stop throws a RuntimeException when no valid data was captured, as after a
	 * very short press, and the catch then discards the file.
	 */
	private void stopRecording() {
		final long duration = System.currentTimeMillis() - startTime;
		if (recorder == null) {
			recording = false;
			return;
		}
		try {
			recorder.stop();
			recorder.reset();
			recorder.release();
			recorder = null;
			// The backend name falls back to "default" from the config, and path and user are
			// resolved against the page's content object.
			final RequestConfig backendConfig = BackendRegistry.getInstance(getActivity()).createBackend(backend, null);
			final String resolvedPath = BindingResolver.resolveTextSource(getActivity(), path, getContentObject());
			final String resolvedUser = BindingResolver.resolveTextSource(getActivity(), user, getContentObject());
			recording = false;
			MediaUploader.uploadAudio(getActivity(), audioFile, backendConfig, resolvedPath, resolvedUser, duration / 1000.0f);
		} catch (final RuntimeException e) {
			// recorder is non-null here only when stop or reset threw, because later failures in
			// backend lookup, resolving or upload happen after it was nulled.
			if (recorder != null) {
				recorder.reset();
				recorder.release();
				recorder = null;
			}
			recording = false;
			audioFile.delete();
			Log.e(TAG, "No valid audio file recorded", e);
		}
	}

	/**
	 * Both button colours are cached here for onTouch to swap on press and release; text replaces
	 * the label only when non-null.
	 */
	private void applyTheme(final FrameLayout container) {
		final Theme theme = getImageLoader();
		if (text != null)
			recordButton.setText(text);
		recordButton.setTextColor(theme.getColor("pttButtonText"));
		theme.applyFont(recordButton, "pttButtonText");
		buttonColor = theme.getColor("pttButtonColor");
		buttonColorPressed = theme.getColor("pttButtonColorPressed");
		recordButton.setBackgroundColor(buttonColor);
	}
	
	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			Log.d(TAG, "Start recording");
			pressed = true;
			startRecording();
			recordButton.setBackgroundColor(buttonColorPressed);
		} else if (MotionEvent.ACTION_UP == e.getAction() || MotionEvent.ACTION_CANCEL == e.getAction()) {
			Log.d(TAG, "Stop recording");
			pressed = false;
			if (recording) {
				stopHandler.postDelayed(stopRunnable, 500);
			}
			recordButton.setBackgroundColor(buttonColor);
		}
		return false;
	}
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
		final View root = super.onCreateView(inflater, container, savedInstanceState);
		this.container = (FrameLayout) root.findViewById(ResourceIds2.pageContent);
		final FrameLayout pageRoot = (FrameLayout) inflater.inflate(ResourceIds3.pttPage, this.container, true);
		recordButton = (TextView) pageRoot.findViewById(ResourceIds2.pttButton);
		recordButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Intentionally empty; presses are handled by the touch listener
			}
		});
		recordButton.setOnTouchListener(this);
		final JSONObject config = getPageConfig();
		if (config != null) { 
			backend = config.optString("backend", "default");
			path = config.optString("path");
			user = config.optString("user");
			name = config.optString("name");
			text = config.optString("text");
		}
		applyTheme(pageRoot);
		return setupContainer(root);
	}
	
	/**
	 * Routes record pages to the detail screen mode and attaches the given action to a new
	 * fragment.
	 */
	public static class Factory implements FragmentFactory {
		@Override
		public ScreenMode getRouter() {
			return ScreenMode.DETAIL;
		}

		@Override
		public RecordFragment createFragment(final Action action) {
			return (RecordFragment) PageFragment.attachAction(new RecordFragment(), action);
		}
	}
	
}
