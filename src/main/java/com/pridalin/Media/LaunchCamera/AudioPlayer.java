/*
 * Plays the song CameraActivity records to, over a MediaPlayer. The song is the File given at
 * construction unless setDataSource names another Uri. Speed and pitch apply from API 23 on
 * (PlaybackParams); older devices play at normal speed.
 */
package com.pridalin.Media.LaunchCamera;

import android.content.Context;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.Uri;
import android.os.Build;
import android.util.Log;

import java.io.File;

public class AudioPlayer {

    /**
     * Application context, so the player holds no reference to the activity that created it.
     */
    private final Context context;
    private final File file;
    private float speed;
    /**
     * Fixed at construction; only speed can change later.
     */
    private final float pitch;
    private MediaPlayer player;
    /**
     * True only after a successful prepare. pause, setSpeed and ready check it before touching the
     * player.
     */
    private boolean prepared;

    public AudioPlayer(Context context, float speed, float pitch, File file) {
        this.context = context.getApplicationContext();
        this.speed = speed;
        this.pitch = pitch;
        this.file = file;
    }

    public void setDataSource(Uri uri) {
        // Any earlier player is released first, so only one MediaPlayer is open at a time.
        release();
        player = new MediaPlayer();
        try {
            player.setDataSource(context, uri);
            // Prepares synchronously, so the call blocks until the source is ready or fails.
            player.prepare();
            prepared = true;
        } catch (Exception e) {
            Log.e("AudioPlayer", "cannot open " + uri, e);
        }
    }

    private boolean ready() {
        // Opens the constructor's file lazily on first use, unless a player already exists.
        if (player == null && file != null) {
            setDataSource(Uri.fromFile(file));
        }
        return prepared;
    }

    public int getDuration() {
        // Returns 0 when no source could be prepared.
        return ready() ? player.getDuration() : 0;
    }

    public int getCurrentPosition() {
        return ready() ? player.getCurrentPosition() : 0;
    }

    public void pause() {
        if (prepared && player.isPlaying()) {
            player.pause();
        }
    }

    /** Plays from ms milliseconds into the song at the current speed. */
    public void play(int ms) {
        if (!ready()) {
            return;
        }
        // Speed is applied after seeking and before start, so playback begins at the set speed.
        player.seekTo(ms);
        applySpeed();
        player.start();
    }

    public void setSpeed(float speed) {
        this.speed = speed;
        // While the player is paused or stopped, the new speed is only stored and takes effect on
        // the next play.
        if (prepared && player.isPlaying()) {
            applySpeed();
        }
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            try {
                // Values the device rejects are logged and otherwise ignored.
                player.setPlaybackParams(new PlaybackParams().setSpeed(speed).setPitch(pitch));
            } catch (Exception e) {
                Log.e("AudioPlayer", "speed " + speed + " not supported", e);
            }
        }
    }

    private void release() {
        if (player != null) {
            player.release();
            player = null;
        }
        // Cleared so that later calls do not use a released player.
        prepared = false;
    }
}
