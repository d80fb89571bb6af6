/*
 * Makes the music video. CameraActivity's Next sets the statics (end: the song's length in ms;
 * videoParts: recorded part -> "Normal", "Slow" or "Fast") and passes the song (pathsName), the
 * point in it where recording began (start, ms) and, for a duet, the original video (video).
 * The parts are joined in recording order through ffmpeg, each stretched by the speed the song
 * played at while it was recorded, under the song from start (and beside the original video when
 * there is one). The result is handed to the feed's post sheet through the "ViralWeb" broadcast
 * and returned as "myFilename".
 * Started without pathsName (VW's post sheet) it is a picker: the chosen video comes back as
 * RESULT_OK with "myFilename".
 */
package com.pridalin.Media.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.pridalin.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;

public class MainActivity extends AppCompatActivity {

    public static int end;
    public static HashMap<String, String> videoParts = new HashMap<>();

    private static final int PICK_VIDEO = 1;
    // Every part is brought to one frame size and rate so that concat and hstack accept them.
    private static final String FIT = "fps=30,scale=720:1280:force_original_aspect_ratio=decrease,"
            + "pad=720:1280:(ow-iw)/2:(oh-ih)/2,setsar=1";

    private TextView status;
    private ProgressBar progress;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_media_main);
        status = findViewById(R.id.media_status);
        progress = findViewById(R.id.media_progress);

        String song = getIntent().getStringExtra("pathsName");
        if (song == null) {
            if (savedInstanceState == null) {
                Intent pick = new Intent(Intent.ACTION_GET_CONTENT);
                pick.setType("video/*");
                startActivityForResult(Intent.createChooser(pick, "Choose a video"), PICK_VIDEO);
            }
            return;
        }
        join(song, getIntent().getIntExtra("start", 0), getIntent().getStringExtra("video"));
    }

    private static File outputFile(AppCompatActivity activity, String prefix) {
        File dir = activity.getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = activity.getFilesDir();
        }
        dir.mkdirs();
        return new File(dir, prefix + System.currentTimeMillis() + ".mp4");
    }

    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    /** The song played at this speed while the part was recorded; the part is stretched by it. */
    private static String stretch(String speed) {
        if ("Fast".equals(speed)) {
            return "0.5";
        } else if ("Slow".equals(speed)) {
            return "1.5";
        }
        return "1.0";
    }

    private void join(String song, int start, String video) {
        final ArrayList<String> parts = new ArrayList<>();
        for (String part : videoParts.keySet()) {
            if (new File(part).exists()) {
                parts.add(part);
            }
        }
        if (parts.isEmpty()) {
            fail("Nothing was recorded");
            return;
        }
        // The parts were written one after another, so their times give the recording order.
        Collections.sort(parts, new Comparator<String>() {
            @Override
            public int compare(String a, String b) {
                return Long.compare(new File(a).lastModified(), new File(b).lastModified());
            }
        });

        final File out = outputFile(this, "VID_");
        ArrayList<String> cmd = new ArrayList<>();
        cmd.add("-y");
        for (String part : parts) {
            cmd.add("-i");
            cmd.add(part);
        }
        int audio = parts.size();
        cmd.add("-ss");
        cmd.add(seconds(start));
        cmd.add("-i");
        cmd.add(song);
        int original = -1;
        if (video != null && new File(video).exists()) {
            original = audio + 1;
            cmd.add("-i");
            cmd.add(video);
        }

        StringBuilder filter = new StringBuilder();
        for (int i = 0; i < parts.size(); i++) {
            filter.append('[').append(i).append(":v]setpts=").append(stretch(videoParts.get(parts.get(i))))
                    .append("*(PTS-STARTPTS),").append(FIT).append("[v").append(i).append("];");
        }
        for (int i = 0; i < parts.size(); i++) {
            filter.append("[v").append(i).append(']');
        }
        filter.append("concat=n=").append(parts.size()).append(":v=1:a=0");
        if (original >= 0) {
            filter.append("[rec];[").append(original).append(":v]").append(FIT)
                    .append("[orig];[rec][orig]hstack=shortest=1");
        }
        filter.append("[out]");

        cmd.add("-filter_complex");
        cmd.add(filter.toString());
        cmd.add("-map");
        cmd.add("[out]");
        cmd.add("-map");
        cmd.add(audio + ":a");
        cmd.add("-c:v");
        cmd.add("mpeg4");
        cmd.add("-q:v");
        cmd.add("4");
        cmd.add("-c:a");
        cmd.add("aac");
        cmd.add("-strict");
        cmd.add("experimental");
        if (end > start) {
            cmd.add("-t");
            cmd.add(seconds(end - start));
        }
        cmd.add("-shortest");
        cmd.add(out.getAbsolutePath());
        run(cmd.toArray(new String[0]), out);
    }

    private void run(final String[] cmd, final File out) {
        status.setText("Making your video...");
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    fail("This device cannot make videos");
                }

                @Override
                public void onSuccess() {
                    try {
                        ffmpeg.execute(cmd, new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onSuccess(String s) {
                                done(out.getAbsolutePath());
                            }

                            @Override
                            public void onProgress(String message) {
                                if (message.contains("time=")) {
                                    status.setText("Processing...");
                                }
                            }

                            @Override
                            public void onFailure(String s) {
                                Log.e("MainActivity", "ffmpeg failed: " + s);
                                fail("Could not make the video");
                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        fail("Another video is being made, try again later");
                    }
                }
            });
        } catch (FFmpegNotSupportedException e) {
            fail("This device cannot make videos");
        }
    }

    private void fail(String message) {
        progress.setVisibility(View.GONE);
        status.setText(message);
    }

    private void done(String path) {
        Intent post = new Intent("ViralWeb");
        post.putExtra("subject", "Video");
        post.putExtra("path", path);
        LocalBroadcastManager.getInstance(this).sendBroadcast(post);
        setResult(RESULT_OK, new Intent().putExtra("myFilename", path));
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != PICK_VIDEO) {
            return;
        }
        if (resultCode != RESULT_OK || data == null || data.getData() == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        // The chosen video is copied in, since a content Uri need not have a file path.
        File copy = outputFile(this, "PICK_");
        try {
            InputStream in = getContentResolver().openInputStream(data.getData());
            OutputStream os = new FileOutputStream(copy);
            byte[] buffer = new byte[8192];
            int n;
            while ((n = in.read(buffer)) > 0) {
                os.write(buffer, 0, n);
            }
            in.close();
            os.close();
        } catch (Exception e) {
            Log.e("MainActivity", "cannot read " + data.getData(), e);
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        setResult(RESULT_OK, new Intent().putExtra("myFilename", copy.getAbsolutePath()));
        finish();
    }
}
