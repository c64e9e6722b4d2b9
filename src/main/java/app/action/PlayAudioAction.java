package app.action;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.text.TextUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Set;

import app.core.ResourceAccess;
import app.logging.Logger;
import se.lanteno.taltetro.Action;
import app.util.ConfigLoader;
import app.util.PlayerUtils;

public class PlayAudioAction extends AbstractActionHandler {

    private static final Set ACTION_NAMES = app.util.SetUtils.setOf(new String[]{"playaudio"});

    @Override
    public Set getHandledActions() {
        return ACTION_NAMES;
    }

    @Override
    protected boolean perform(Context context, Action action) {
        if (!TextUtils.isEmpty(action.getParameter())) {
            String soundUri = action.getParameter();
            ResourceAccess resourceAccess = new ResourceAccess(context);

            if (PlayerUtils.isRingerNormal(context)) {
                MediaPlayer player = PlayerUtils.getAppPlayer(context);
                // Without a shared player there is no sound and the result is false.
                if (player == null) {
                    return false;
                }
                // Makes the hardware volume keys control the music stream while this activity is
                // shown.
                if (context instanceof Activity) {
                    ((Activity) context).setVolumeControlStream(AudioManager.STREAM_MUSIC);
                }

                if (resourceAccess.isAvailable(soundUri)) {
                    try {
                        FileInputStream in = new FileInputStream(resourceAccess.getFile(soundUri));
                        try {
                            // The stream is closed in finally right after setDataSource, so it is
                            // released even when that call throws.
                            player.setDataSource(in.getFD());
                        } finally {
                            in.close();
                        }
                        return prepareAndStart(player);
                    } catch (IOException e) {
                        Logger.error(e, "Could not play data item: " + soundUri);
                    }
                } else if (ConfigLoader.isLocalFile(soundUri)) {
                    try {
                        // skip the "file://" prefix
                        player.setDataSource(soundUri.substring(7));
                        return prepareAndStart(player);
                    } catch (IOException e) {
                        Logger.error(e, "Could not play file: " + soundUri);
                    }
                }
            }
        }
        // Reached when the parameter is empty, the ringer is not normal, neither source case
        // applies, or loading failed.
        return false;
    }


    /**
     * prepare blocks until the source is ready; an IOException from it reaches the caller's catch
     * block.
     */
    private static boolean prepareAndStart(MediaPlayer player) throws IOException {
        player.prepare();
        player.start();
        return true;
    }

}
