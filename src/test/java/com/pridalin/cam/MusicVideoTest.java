/*
 * Records a music video end to end on CameraActivity. A song is picked, parts are recorded at slow
 * and normal speed, one part is deleted and a photo preview is opened. Pressing next must then
 * hand a non-empty video on through a local ViralWeb broadcast. The ffmpeg program makes a
 * 20-second tone and a one-second clip on disk, ShadowMediaPlayer is given the song's duration,
 * and each taken video is replaced by the clip.
 */
package com.pridalin.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.widget.SeekBar;
import android.widget.TextView;

import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraView;
import com.pridalin.Gallery;
import com.pridalin.Host;
import com.pridalin.Media.LaunchCamera.PicturePreviewActivity;
import com.pridalin.Media.activity.MainActivity;
import com.pridalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MusicVideoTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private final Host host = new Host();

    @Test
    public void recordingPartsToASongMakesTheVideo() throws Exception {
        File song = new File(app.getCacheDir(), "song.wav");
        File clip = new File(app.getCacheDir(), "clip.mp4");
        ffmpeg("-f", "lavfi", "-i", "sine=frequency=440:duration=20", song.getPath());
        ffmpeg("-f", "lavfi", "-i", "testsrc=size=64x64:rate=10", "-t", "1", "-c:v", "mpeg4", clip.getPath());
        Uri picked = Uri.parse("content://media/external/audio/media/0");
        Gallery.install(song.getPath());
        // Registers a 20000 ms duration and zero preparation delay for the picked content URI. A
        // MediaPlayer on that URI then reports the same 20 seconds as the generated tone.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, picked), new ShadowMediaPlayer.MediaInfo(20000, 0));
        // A one-element array lets the anonymous receiver store the broadcast path where the test
        // can read it.
        String[] handedOn = new String[1];
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                handedOn[0] = intent.getStringExtra("path");
            }
        }, new IntentFilter("ViralWeb"));

        Activity cam = host.start(new Intent(app, CameraActivity.class));
        cam.findViewById(R.id.closeVideo).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        cam = host.rest();
        assertTrue(((CameraView) cam.findViewById(R.id.camera)).isStarted());
        ((CameraView) cam.findViewById(R.id.camera)).addCameraListener(new CameraListener() {
            @Override
            public void onVideoTaken(File video) {
                try {
                    // REPLACE_EXISTING lets the copy succeed even if the camera's file already
                    // exists. Any failure becomes an AssertionError, so the test fails.
                    Files.copy(clip.toPath(), video.toPath(), java.nio.file.StandardCopyOption.REPLACE_EXISTING);
                } catch (Exception e) {
                    throw new AssertionError(e);
                }
            }
        });

        cam.findViewById(R.id.select_audio).performClick();
        // The audio picker is started for a result with the external audio URI. host.rest runs
        // first, and then the picked song is returned to that request.
        Intent pick = shadowOf(cam).peekNextStartedActivityForResult().intent;
        assertEquals(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, pick.getData());
        host.rest();
        shadowOf(cam).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        ((SeekBar) cam.findViewById(R.id.rangeSeekBar)).setProgress(3000);
        // The range bar is moved to 3000 before done. Afterwards the audio button's label must
        // show the song's file name.
        cam.findViewById(R.id.done).performClick();
        assertEquals("song.wav", ((TextView) cam.findViewById(R.id.select_audio)).getText().toString());

        cam.findViewById(R.id.slow).performClick();
        cam.findViewById(R.id.timer).performClick();
        host.rest(Duration.ofSeconds(6));
        cam.findViewById(R.id.btn_record).performClick();
        host.rest();
        cam.findViewById(R.id.normal).performClick();
        TextView left = cam.findViewById(R.id.timeLeft);
        // timeLeft reads like 17s, so the trailing s is dropped to get whole seconds. Two
        // one-second parts must lower it by 2, for example from 17 to 15s.
        int before = Integer.parseInt(left.getText().toString().replace("s", ""));
        long[] from = new long[2];
        for (int part = 0; part < 2; part++) {
            // songpos is sampled just before each part starts, so from holds where in the song
            // each part began.
            from[part] = ((CameraActivity) cam).songpos;
            cam.findViewById(R.id.btn_record).performClick();
            host.rest(Duration.ofSeconds(1));
            cam.findViewById(R.id.btn_record).performClick();
            host.rest(Duration.ofMillis(5));
        }
        assertEquals((before - 2) + "s", left.getText().toString()); // two one-second parts
        cam.findViewById(R.id.delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // The next part is recorded from where the deleted one began in the song
        assertTrue(from[1] > from[0]);
        assertEquals(from[1], ((CameraActivity) cam).songpos);

        // Capturing a photo must open PicturePreviewActivity. Finishing it and resting returns to
        // the camera before next is pressed.
        cam.findViewById(R.id.btn_image_capture).performClick();
        Activity preview = host.rest();
        assertTrue(preview instanceof PicturePreviewActivity);
        preview.finish();
        host.rest();

        cam.findViewById(R.id.nextbutton).performClick();
        host.rest();
        // Sorting the stored speeds makes the check independent of map order: after the delete,
        // exactly one Normal and one Slow part remain.
        assertEquals(Arrays.asList("Normal", "Slow"), MainActivity.videoParts.values().stream().sorted().toList());
        // Host.until must report true once the ViralWeb receiver has stored a path.
        assertTrue(Host.until(() -> handedOn[0] != null));
        host.rest();
        assertTrue(new File(handedOn[0]).length() > 0);
        assertTrue(cam.isFinishing());
    }

    /**
     * Runs ffmpeg with -y, so existing outputs are overwritten, and with -loglevel error, so only
     * errors are printed. inheritIO shows that output in the test log, and a non-zero exit code
     * fails the test.
     */
    private static void ffmpeg(String... args) throws Exception {
        String[] cmd = new String[args.length + 4];
        cmd[0] = "ffmpeg";
        cmd[1] = "-y";
        cmd[2] = "-loglevel";
        cmd[3] = "error";
        System.arraycopy(args, 0, cmd, 4, args.length);
        assertEquals(0, new ProcessBuilder(cmd).inheritIO().start().waitFor());
    }
}
