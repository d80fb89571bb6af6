/*
 * Trims the video at the "video-file-path" extra before MessageActivity sends it. Two seek bars
 * pick the start and end (the video seeks along for a preview); Save cuts that span out through
 * ffmpeg (streams copied, so the cut falls on key frames) and returns RESULT_OK with the new
 * file's path as "myFilename".
 */
package com.pridalin.Media.features.trim;

import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.github.hiteshsondhi88.libffmpeg.ExecuteBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.FFmpeg;
import com.github.hiteshsondhi88.libffmpeg.LoadBinaryResponseHandler;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;
import com.pridalin.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Locale;

/**
 * Holds the source path, the duration in milliseconds and the views. Both seek bars run from 0 to
 * that duration and share one listener, and trim() reads their positions when Save is pressed.
 */
public class VideoTrimmerActivity extends AppCompatActivity {

    private String path;
    /**
     * Milliseconds from the file's metadata, or 0 when it can't be read. At 0 both bars have max
     * 0, so Save trims from 0.000 with no "-t" and copies the whole file.
     */
    private int duration;
    private SeekBar startBar;
    private SeekBar endBar;
    private TextView range;
    private VideoView video;
    private Button save;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video_trimmer);
        path = getIntent().getStringExtra("video-file-path");
        // The return stops a missing or absent file from reaching the view setup after finish().
        if (path == null || !new File(path).exists()) {
            Toast.makeText(this, "Video not found", Toast.LENGTH_LONG).show();
            finish();
            return;
        }
        duration = readDuration(path);

        video = findViewById(R.id.trim_video);
        startBar = findViewById(R.id.trim_start);
        endBar = findViewById(R.id.trim_end);
        range = findViewById(R.id.trim_range);
        save = findViewById(R.id.trim_save);

        video.setVideoPath(path);
        startBar.setMax(duration);
        endBar.setMax(duration);
        endBar.setProgress(duration);
        // When a bar is clamped, the inner setProgress call runs this method again with fromUser
        // false. The outer call then seeks using getProgress(), the clamped value, not the raw
        // progress.
        SeekBar.OnSeekBarChangeListener listener = new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // The start never passes the end.
                if (seekBar == startBar && progress > endBar.getProgress()) {
                    startBar.setProgress(endBar.getProgress());
                } else if (seekBar == endBar && progress < startBar.getProgress()) {
                    endBar.setProgress(startBar.getProgress());
                }
                // Only drags move the preview. Programmatic changes such as the clamp don't seek
                // again.
                if (fromUser) {
                    video.seekTo(seekBar.getProgress());
                }
                showRange();
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        };
        startBar.setOnSeekBarChangeListener(listener);
        endBar.setOnSeekBarChangeListener(listener);
        showRange();

        video.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (video.isPlaying()) {
                    video.pause();
                } else {
                    // Playback always restarts from the start bar, not from where it was paused.
                    video.seekTo(startBar.getProgress());
                    video.start();
                }
            }
        });
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                trim();
            }
        });
    }

    /**
     * Returns 0 if the metadata is missing or anything throws, including a NumberFormatException
     * from parseInt. The release() in finally has its own catch, so a failure there can't throw
     * past the value already chosen.
     */
    private static int readDuration(String path) {
        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            String ms = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
            return ms == null ? 0 : Integer.parseInt(ms);
        } catch (Exception e) {
            return 0;
        } finally {
            try {
                retriever.release();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Formats milliseconds as seconds for ffmpeg, e.g. 1500 becomes "1.500". Locale.US keeps the
     * decimal point a '.'.
     */
    private static String seconds(int ms) {
        return String.format(Locale.US, "%.3f", ms / 1000f);
    }

    /**
     * Minutes aren't capped, e.g. 75500 ms gives 75 s, shown as "1:15", and 3725000 ms shows as
     * "62:05".
     */
    private static String clock(int ms) {
        int s = ms / 1000;
        return String.format(Locale.US, "%d:%02d", s / 60, s % 60);
    }

    private void showRange() {
        range.setText(clock(startBar.getProgress()) + " - " + clock(endBar.getProgress()));
    }

    private void trim() {
        int start = startBar.getProgress();
        int end = endBar.getProgress();
        // getExternalFilesDir returns null when external storage is unavailable, so the app's
        // internal files directory is used instead.
        File dir = getExternalFilesDir(Environment.DIRECTORY_MOVIES);
        if (dir == null) {
            dir = getFilesDir();
        }
        dir.mkdirs();
        final File out = new File(dir, "TRIM_" + System.currentTimeMillis() + ".mp4");

        final ArrayList<String> cmd = new ArrayList<>();
        cmd.add("-y");
        // "-ss" placed before "-i" seeks the input before reading.
        cmd.add("-ss");
        cmd.add(seconds(start));
        cmd.add("-i");
        cmd.add(path);
        // For start 2000 and end 7500 the arguments are "-ss 2.000 ... -t 5.500". When start
        // equals end, "-t" is left out and ffmpeg copies from start to the end of the file.
        if (end > start) {
            cmd.add("-t");
            cmd.add(seconds(end - start));
        }
        cmd.add("-c");
        cmd.add("copy");
        cmd.add(out.getAbsolutePath());

        // Save stays disabled until ffmpeg succeeds (the screen closes) or failed() turns it back
        // on. This keeps a second command from starting while one runs.
        save.setEnabled(false);
        range.setText("Trimming...");
        // The binary must load before execute, so the command only runs from inside the load's
        // onSuccess.
        final FFmpeg ffmpeg = FFmpeg.getInstance(this);
        try {
            ffmpeg.loadBinary(new LoadBinaryResponseHandler() {
                @Override
                public void onFailure() {
                    failed("This device cannot trim videos");
                }

                @Override
                public void onSuccess() {
                    try {
                        ffmpeg.execute(cmd.toArray(new String[0]), new ExecuteBinaryResponseHandler() {
                            @Override
                            public void onSuccess(String s) {
                                setResult(RESULT_OK, new Intent().putExtra("myFilename", out.getAbsolutePath()));
                                finish();
                            }

                            @Override
                            public void onFailure(String s) {
                                Log.e("VideoTrimmerActivity", "ffmpeg failed: " + s);
                                failed("Could not trim the video");
                            }
                        });
                    } catch (FFmpegCommandAlreadyRunningException e) {
                        failed("Busy, try again later");
                    }
                }
            });
        } catch (FFmpegNotSupportedException e) {
            failed("This device cannot trim videos");
        }
    }

    /**
     * Every failure path ends here: it shows the message, re-enables Save and replaces
     * "Trimming..." with the current range.
     */
    private void failed(String message) {
        Toast.makeText(this, message, Toast.LENGTH_LONG).show();
        save.setEnabled(true);
        showRange();
    }
}
