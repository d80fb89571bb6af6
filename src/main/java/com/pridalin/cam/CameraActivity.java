/*
 * Runs a camera screen that records a video in parts against an audio track and then hands the
 * parts to MainActivity. The track comes either from the launching intent's "audio", "video" and
 * "desc" extras, or from the audio picker, whose result opens a trimmer that sets the start
 * offset. Pressing record starts the audio at songpos, starts a camera capture into a new file,
 * and starts a Handler countdown that drives the progress bar; pressing again stops all three.
 * Each finished file is stored in videoList and videoPart, and delete pops the newest part using
 * allTime and allPos. Next passes the path, the start offset and videoPart on, partly through
 * static fields of MainActivity.
 */
package com.pridalin.cam;

import android.content.Context;
import android.content.CursorLoader;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetBehavior;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.pridalin.Media.LaunchCamera.AudioPlayer;
import com.pridalin.Media.LaunchCamera.PicturePreviewActivity;
import com.pridalin.Media.activity.MainActivity;
import com.pridalin.R;
import com.otaliastudios.cameraview.CameraListener;
import com.otaliastudios.cameraview.CameraLogger;
import com.otaliastudios.cameraview.CameraOptions;
import com.otaliastudios.cameraview.CameraView;
import com.otaliastudios.cameraview.Flash;
import com.otaliastudios.cameraview.Size;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

public class CameraActivity extends AppCompatActivity implements ControlView.Callback, MediaPlayer.OnPreparedListener,
        MediaPlayer.OnErrorListener {

    private CameraView camera;
    TextView timeLeft;
    TextView delete;
    /**
     * Both picture and video capture paths read and reset these four fields. mCaptureTime and
     * mCaptureNativeSize are filled by capturePhoto and read in onPicture.
     */
    private boolean mCapturingPicture;
    private boolean mCapturingVideo;
    private long mCaptureTime;
    private Size mCaptureNativeSize;
    private ViewGroup controlPanel;
    /**
     * Holds one of the videoType labels, set through ChangePattern. onVideo stores the value it
     * holds when the file arrives against that part's path.
     */
    String videoSpeed = "";
    ProgressBar progressbar;
    TextView tvLeft;
    /**
     * Absolute paths of the recorded parts, oldest first. The last entry is the key that delete
     * removes from videoPart.
     */
    ArrayList<String> videoList;
    TextView btn_flash;
    private ImageView recordBtn;
    TextView select_audio;
    VideoView videoView;
    AudioPlayer mAudioPlayer;
    String videoUrl = "";

    TextView timing;
    /**
     * Maps each part's absolute path to its speed label. It is handed to MainActivity.videoParts
     * by the next button.
     */
    HashMap<String, String> videoPart;
    private SeekBar rangeSeekBar;
    private ImageView closeVideo;
    /**
     * An empty string means no audio is chosen, and the record button then refuses to start.
     */
    String pathFromUri = "";
    String[] videoType = {"Normal", "Slow", "Fast"};
    /**
     * Start offset in milliseconds chosen on the trimmer seek bar, sent to MainActivity as
     * "start".
     */
    int startTime = 0;
    /**
     * Audio position in milliseconds at which the next part starts playing. It is set by the
     * trimmer, by each stop and by each delete.
     */
    long songpos = 0;
    int times = 5;
    /**
     * Seconds still left in the recording budget. A value of -1 means the budget is used up.
     */
    int secondsLeft = 0;

    /**
     * Budget in seconds. The intent path sets it to the audio duration divided by 1000. Audio
     * picked later through the picker leaves it at 31.
     */
    int totalTimes = 31;
    int maxAudio = 0;
    /**
     * Milliseconds between countdown ticks, set by the speed buttons.
     */
    int speedTime = 1000;
    /**
     * Elapsed budget seconds at each stop, seeded with 0. Its last entry is therefore the progress
     * at which the next part begins.
     */
    ArrayList<Integer> allTime = new ArrayList<>();
    // The song's position where each recorded part began
    ArrayList<Long> allPos = new ArrayList<>();
    /**
     * A single Handler carries the recording countdown, so setProgressTime and onDestroy can clear
     * every pending tick at once.
     */
    final Handler handle = new Handler();


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.activity_camera);
        videoSpeed = videoType[0];
        recordBtn = findViewById(R.id.btn_record);
        btn_flash = findViewById(R.id.btn_flash);
        timeLeft = findViewById(R.id.timeLeft);
        progressbar = findViewById(R.id.ProgressBar);
        tvLeft = findViewById(R.id.tvLeft);
        timing = findViewById(R.id.timing);
        closeVideo = findViewById(R.id.closeVideo);
        delete = findViewById(R.id.delete);
        camera = findViewById(R.id.camera);
        select_audio = findViewById(R.id.select_audio);
        videoPart = new HashMap<>();

        // Launched with an "audio" extra, the screen skips the picker: the audio is fixed, the
        // picker is disabled, and the budget follows the track length.
        if (getIntent().getStringExtra("audio") != null) {
            pathFromUri = getIntent().getStringExtra("audio");
            videoUrl = getIntent().getStringExtra("video");
            select_audio.setText(getIntent().getStringExtra("desc"));
            select_audio.setEnabled(false);
            mAudioPlayer = new AudioPlayer(this, 1f, 1f, new File(pathFromUri));
            mAudioPlayer.setDataSource(Uri.fromFile(new File(pathFromUri)));
            maxAudio = mAudioPlayer.getDuration();
            // Example: a duration of 45300 ms gives totalTimes 45, shown as "45s" and used as the
            // progress bar maximum.
            totalTimes = maxAudio / 1000;
            timeLeft.setText(totalTimes + "s");
            select_audio.setSelected(true);
            progressbar.setMax(totalTimes);
            progressbar.setProgress(0);
            videoView = findViewById(R.id.vidView);
            videoView.setVisibility(View.VISIBLE);
            videoView.setVideoURI(Uri.fromFile(new File(videoUrl)));
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // The guide video plays once and silently, since the audible track comes from
                    // mAudioPlayer.
                    mp.setLooping(false);
                    mp.setVolume(0, 0);
                }
            });
            videoView.seekTo(100);
        }

        // The seed 0 lets a delete of the first part read back a start of 0 seconds.
        allTime.add(0);
        CameraLogger.setLogLevel(CameraLogger.LEVEL_VERBOSE);

        // The extra second is spent by the first tick. Example: with 31, secondsLeft starts at 32,
        // and the first tick sets it to 31 with progress 0.
        secondsLeft = totalTimes + 1;
        findViewById(R.id.edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edit();
            }
        });
        rangeSeekBar = findViewById(R.id.rangeSeekBar);
        videoList = new ArrayList<>();
        progressbar.getIndeterminateDrawable().setColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_IN);
        progressbar.getProgressDrawable().setColorFilter(0xFF00FF00, PorterDuff.Mode.SRC_IN);
        // The tag is the record button's state: "record" while idle, "Stop" while capturing.
        // setProgressTime reads it to decide whether to keep ticking.
        recordBtn.setTag("record");
        camera.addCameraListener(new CameraListener() {
            public void onCameraOpened(CameraOptions options) {
                onOpened();
            }

            public void onPictureTaken(byte[] jpeg) {
                onPicture(jpeg);
            }

            @Override
            public void onVideoTaken(File video) {
                super.onVideoTaken(video);
                onVideo(video);
            }
        });


        btn_flash.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Toast.makeText(CameraActivity.this, "flash", Toast.LENGTH_LONG).show();
                // Each press sets the flash to ON; nothing here turns it off.
                camera.setFlash(Flash.ON);
            }
        });

        // Starts a five-step countdown shown in timing, one step per second. When it reaches 0, it
        // clicks record as if the user had pressed it, about five seconds after the press.
        findViewById(R.id.timer).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                times = 5;
                timing.setVisibility(View.VISIBLE);
                final Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        times = times - 1;
                        timing.setText(times + "");
                        if (times != 0) {
                            handler.postDelayed(this, 1000);
                        } else {
                            timing.setVisibility(View.GONE);
                            recordBtn.performClick();
                        }
                    }
                }, 1000);
            }
        });
        // One builder is shared by every press of closeVideo, and its message and buttons are set
        // again on each press.
        final AlertDialog.Builder sbuilder = new AlertDialog.Builder(CameraActivity.this);

        closeVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sbuilder.setMessage("");
                sbuilder.setMessage("Discard current sound and recording?").setCancelable(false).setPositiveButton("Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Finishing and relaunching with the same intent throws away all
                                // recorded parts and the audio choice, but keeps any intent
                                // extras.
                                finish();
                                startActivity(getIntent());

                            }
                        });


                sbuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog reshootDialog = sbuilder.create();
                reshootDialog.setTitle("Do you want to re-shoot ");
                reshootDialog.show();
            }
        });

        recordBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (recordBtn.getTag().equals("record")) {
                    if (!pathFromUri.equals("")) {
                        // A budget at -1 blocks any new part. The start branch hides the tool and
                        // tempo rows while capturing.
                        if (secondsLeft == -1) {
                            showToast("Only 30 sec video can be recorded");
                        } else {
                            findViewById(R.id.toolbutton).setVisibility(View.GONE);
                            findViewById(R.id.tempo).setVisibility(View.GONE);
                            captureVideo();
                            // The tag must read "Stop" before the first tick fires after speedTime
                            // ms. Otherwise the countdown runs one step and stops.
                            recordBtn.setTag("Stop");
                            recordBtn.setImageResource(R.drawable.record);
                            view.setTag("Stop");
                            setProgressTime();
                            if (videoView != null)
                                videoView.start();
                        }
                        // Delete stays hidden during a capture, so a part cannot be popped while
                        // its file is still being written.
                        findViewById(R.id.delete).setVisibility(View.INVISIBLE);
                    } else {
                        showToast("Audio Cannot be empty");
                    }

                } else {
                    findViewById(R.id.nextbutton).setVisibility(View.VISIBLE);
                    // The file itself arrives later through onVideoTaken and onVideo. Here the
                    // audio position is saved so the next part resumes the track where this one
                    // stopped.
                    camera.stopCapturingVideo();
                    findViewById(R.id.toolbutton).setVisibility(View.VISIBLE);
                    findViewById(R.id.tempo).setVisibility(View.VISIBLE);
                    songpos = mAudioPlayer.getCurrentPosition();
                    mAudioPlayer.pause();
                    recordBtn.setTag("record");
                    recordBtn.setImageResource(R.drawable.vid);
                    if (videoView != null)
                        videoView.pause();
                    findViewById(R.id.delete).setVisibility(View.VISIBLE);
                    // Example: with totalTimes 31, stopping at secondsLeft 21 appends 10. When the
                    // countdown runs out, it stops at -1 and appends 32.
                    allTime.add(totalTimes - secondsLeft);
                }

            }
        });
        // Tries the media picker first and falls back to a generic audio content chooser if
        // starting it throws. Both use request code 56, which onActivityResult handles.
        select_audio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                try {
                    Intent sdIntent = new Intent(Intent.ACTION_PICK,
                            android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(sdIntent, 56);

                } catch (Exception e2) {
                    Intent sdIntent = new Intent();
                    sdIntent.setType("audio/*");
                    sdIntent.setAction(Intent.ACTION_GET_CONTENT);

                    startActivityForResult(sdIntent, 56);
                }

            }
        });


        findViewById(R.id.nextbutton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // MainActivity.end and MainActivity.videoParts are static, so they are set just
                // before the launch. Request code 78 makes this screen finish once MainActivity
                // returns.
                MainActivity.end = mAudioPlayer.getDuration();
                showLog(MainActivity.end + " total time");
                Intent intent = new Intent(CameraActivity.this, MainActivity.class);
                intent.putExtra("pathsName", pathFromUri);
                intent.putExtra("start", startTime);
                if (getIntent().getStringExtra("video") != null) {
                    intent.putExtra("video", videoUrl);
                }
                MainActivity.videoParts = videoPart;
                startActivityForResult(intent, 78);
            }
        });

        findViewById(R.id.btn_switch_camera).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                toggleCamera();
            }
        });


        final Button fast = findViewById(R.id.fast);
        final Button slow = findViewById(R.id.slow);
        final Button normal = findViewById(R.id.normal);
        // Each speed button needs a loaded audio player. Normal sets player speed 1 with 1000 ms
        // ticks. Fast sets 0.5 with 1300 ms ticks. Slow sets 1.5 with 500 ms ticks. Each then
        // highlights itself through ChangePattern.
        findViewById(R.id.normal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAudioPlayer == null) {
                    Toast.makeText(CameraActivity.this, "Please select a song ", Toast.LENGTH_LONG).show();
                } else {
                    mAudioPlayer.setSpeed(1f);
                    speedTime = 1000;
                    ChangePattern(videoType[0], normal, fast, slow);
                }
            }
        });
        findViewById(R.id.fast).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAudioPlayer == null) {
                    Toast.makeText(CameraActivity.this, "Please select a song ", Toast.LENGTH_LONG).show();
                } else {
                    mAudioPlayer.setSpeed(0.5f);
                    speedTime = 1300;
                    ChangePattern(videoType[2], fast, normal, slow);
                }
            }
        });
        findViewById(R.id.slow).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mAudioPlayer == null) {
                    Toast.makeText(CameraActivity.this, "Please select a song ", Toast.LENGTH_LONG).show();
                } else {
                    mAudioPlayer.setSpeed(1.5f);
                    speedTime = 500;
                    ChangePattern(videoType[1], slow, fast, normal);
                }
            }
        });
        findViewById(R.id.btn_image_capture).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                capturePhoto();
            }
        });

        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);

        // Asks for confirmation before dropping the newest part.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(CameraActivity.this);

                //  Message Of Alert Dialog
                builder.setMessage("Are you sure you want to delete this part of video");
                builder.setCancelable(true);
                builder.setPositiveButton(
                        "Yes",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // Drops the last recorded part and rewinds the remaining time to its start
                                if (videoPart.size() != 0) {

                                    // videoList.remove returns the popped path, which is then used
                                    // as the key to remove from videoPart.
                                    videoPart.remove(videoList.remove(videoList.size() - 1));
                                    allTime.remove(allTime.size() - 1);
                                    songpos = allPos.remove(allPos.size() - 1);
                                    if (videoView != null)
                                        videoView.seekTo((int) songpos);
                                    // Example: allTime [0, 10, 18] becomes [0, 10], so secondsLeft
                                    // becomes 31 - 10 = 21 and the bar returns to 10.
                                    secondsLeft = totalTimes - allTime.get(allTime.size() - 1);
                                    progressbar.setProgress(allTime.get(allTime.size() - 1));
                                    showLog(totalTimes + "----" + secondsLeft);
                                }
                            }
                        });
                //  When The User Click No Button Then Dialog Box Will Hide
                builder.setNegativeButton(
                        "No",
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                // If User Click No Then Dialog Box Canceled.
                                dialog.cancel();
                            }
                        });
                // Create The Alert Dialog
                AlertDialog alertDialog = builder.create();
                // Show The Alert Dialog
                alertDialog.show();
            }
        });

        // Adds one ControlView per Control value to the panel's first child. onOpened later
        // assumes every child there is a ControlView.
        controlPanel = findViewById(R.id.controls);
        ViewGroup group = (ViewGroup) controlPanel.getChildAt(0);
        Control[] controls = Control.values();

        for (Control control : controls) {
            ControlView view = new ControlView(this, control, this);
            group.addView(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }


        // The listener stays registered, so each layout pass of the panel sets the bottom sheet to
        // hidden.
        controlPanel.getViewTreeObserver().addOnGlobalLayoutListener(
                new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        BottomSheetBehavior<?> b = BottomSheetBehavior.from(controlPanel);
                        b.setState(BottomSheetBehavior.STATE_HIDDEN);
                    }
                });

    }

    /**
     * Marks the first button as chosen with a light background and dark text, and clears the other
     * two. It also records the speed label.
     */
    private void ChangePattern(String speed, Button view, Button view2, Button view3) {
        videoSpeed = speed;
        view.setBackgroundColor(Color.parseColor("#e3e3e3"));
        view.setTextColor(Color.parseColor("#000000"));
        view2.setBackgroundColor(Color.parseColor("#00000000"));
        view2.setTextColor(Color.parseColor("#ffffff"));
        view3.setBackgroundColor(Color.parseColor("#00000000"));
        view3.setTextColor(Color.parseColor("#ffffff"));
    }

    /**
     * Looks up the file path in the DATA column. loadInBackground runs on the calling thread here.
     * If several rows match, the last row's value wins. With no rows it returns an empty string,
     * which the record button treats as no audio.
     */
    private String getRealPathFromURI(Context context, Uri contentUri) {
        String[] proj = {MediaStore.Audio.Media.DATA};
        String result;

        CursorLoader cursorLoader = new CursorLoader(
                context,
                contentUri, proj, null, null, null);
        Cursor cursor = cursorLoader.loadInBackground();

        if (cursor.moveToFirst()) {
            do {
                int column_index = cursor
                        .getColumnIndexOrThrow(MediaStore.Audio.Media.DATA);
                result = cursor.getString(column_index);
            } while (cursor.moveToNext());
        } else {
            result = "";
        }

        return result;
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 78) {
            finish();
        } else if (resultCode == RESULT_OK && requestCode == 56) {
            Uri selectedAudioUri = data.getData();
            if (null != selectedAudioUri) {
                pathFromUri = getRealPathFromURI(this, selectedAudioUri);
                findViewById(R.id.trimmer).setVisibility(View.VISIBLE);
                mAudioPlayer = new AudioPlayer(this, 1f, 1f, new File(pathFromUri));
                tvLeft.setText("Audio begins from 0.00");
                mAudioPlayer.setDataSource(selectedAudioUri);
                maxAudio = mAudioPlayer.getDuration();
                // The seek bar works in milliseconds of audio, up to the track's duration.
                rangeSeekBar.setMax(maxAudio);
                rangeSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                    @Override
                    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                        songpos = progress;
                        startTime = progress;
                        // Example: progress 75000 gives 75 seconds, shown as " 1:15:00".
                        tvLeft.setText("Audio begins from " + secondsToString(progress / 1000));
                    }

                    @Override
                    public void onStartTrackingTouch(SeekBar seekBar) {
                    }

                    @Override
                    public void onStopTrackingTouch(SeekBar seekBar) {
                    }
                });
                findViewById(R.id.playAudio).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Preview plays from the chosen songpos, pausing first if the player has a
                        // nonzero position.
                        if (mAudioPlayer.getCurrentPosition() != 0) {
                            mAudioPlayer.pause();
                        }
                        mAudioPlayer.play((int) songpos);
                    }
                });


                findViewById(R.id.done).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showLog(maxAudio + "max -- min " + songpos);
                        // At least 15000 ms must remain after the start point. Example: maxAudio
                        // 40000 and songpos 26000 leave 14000, so the toast is shown.
                        if ((maxAudio - songpos) > 14999) {
                            if (mAudioPlayer.getCurrentPosition() != 0) {
                                mAudioPlayer.pause();
                            }
                            File file = new File(pathFromUri);
                            select_audio.setText(file.getName());
                            select_audio.setSelected(true);
                            findViewById(R.id.trimmer).setVisibility(View.GONE);

                        } else {
                            showToast("Audio should be more than 15 sec");
                        }

                    }
                });
                findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mAudioPlayer.getCurrentPosition() != 0) {
                            mAudioPlayer.pause();
                        }
                        // Clearing the path blocks recording until a new track is accepted. The
                        // loaded player itself is kept.
                        pathFromUri = "";
                        findViewById(R.id.trimmer).setVisibility(View.GONE);
                    }
                });
            }
        }
    }

    /**
     * Formats seconds as minutes and seconds, followed by a constant 00 field.
     */
    private String secondsToString(int pTime) {
        return String.format("%2d:%02d:%02d", pTime / 60, pTime % 60, 0);
    }


    public void showToast(String line) {
        Toast.makeText(this, line, Toast.LENGTH_LONG).show();
    }

    /**
     * Logs at error level under the tag "showLog: ". It is static, so other classes can call it.
     */
    public static void showLog(String line) {
        Log.e("showLog: ", line);
    }


    /**
     * Shows content as a toast and ignores the important flag.
     */
    private void message(String content, boolean important) {

        showToast(content);

    }

    /**
     * Passes the opened camera to each control row, so every row can read from the camera.
     */
    private void onOpened() {
        ViewGroup group = (ViewGroup) controlPanel.getChildAt(0);
        for (int i = 0; i < group.getChildCount(); i++) {
            ControlView view = (ControlView) group.getChildAt(i);
            view.onCameraOpened(camera);
        }
    }


    public void setProgressTime() {
        // A tick still pending from the part before is dropped, so one countdown runs at a time
        handle.removeCallbacksAndMessages(null);
        handle.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Example: totalTimes 31 and secondsLeft 32 give 31 and progress 0 on the first
                // tick. Ticks continue while recording and stop silently once the tag is back to
                // "record".
                secondsLeft = secondsLeft - 1;
                showLog(totalTimes + "----" + secondsLeft);
                progressbar.setProgress(totalTimes - secondsLeft);
                if (secondsLeft != -1 && recordBtn.getTag().equals("Stop")) {
                    handle.postDelayed(this, speedTime);
                } else if (secondsLeft == -1) {
                    recordBtn.performClick();
                    return;
                }
                timeLeft.setText(secondsLeft + "s");
            }
        }, speedTime);
    }

    /**
     * Opens the preview screen for a captured JPEG, unless a video capture is in progress, in
     * which case it only shows a toast.
     */
    private void onPicture(byte[] jpeg) {
        mCapturingPicture = false;
        long callbackTime = System.currentTimeMillis();
        if (mCapturingVideo) {
            message("Captured while taking video. Size=" + mCaptureNativeSize, false);
            return;
        }

        // A callback with no recorded start is treated as taken 300 ms earlier. A missing size is
        // read from the camera at callback time.
        if (mCaptureTime == 0) mCaptureTime = callbackTime - 300;
        if (mCaptureNativeSize == null) mCaptureNativeSize = camera.getPictureSize();

        // The image bytes go through a static setter rather than the intent. The delay and native
        // size travel as extras. The fields are then cleared for the next capture.
        PicturePreviewActivity.setImage(jpeg);
        Intent intent = new Intent(this, PicturePreviewActivity.class);
        intent.putExtra("delay", callbackTime - mCaptureTime);
        intent.putExtra("nativeWidth", mCaptureNativeSize.getWidth());
        intent.putExtra("nativeHeight", mCaptureNativeSize.getHeight());
        intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startActivity(intent);
        mCaptureTime = 0;
        mCaptureNativeSize = null;
    }

    /**
     * Each finished file is appended to videoList and keyed in videoPart with the current speed
     * label. Delete relies on both growing in the same order.
     */
    private void onVideo(File video) {
        mCapturingVideo = false;
        videoPart.put(video.getAbsolutePath(), videoSpeed);
        videoList.add(videoList.size(), video.getAbsolutePath());
        showLog("size of video " + videoPart.size());
    }

    @Override
    public void onBackPressed() {
        // A first back press only hides an open control sheet; the next one leaves the screen.
        BottomSheetBehavior b = BottomSheetBehavior.from(controlPanel);
        if (b.getState() != BottomSheetBehavior.STATE_HIDDEN) {
            b.setState(BottomSheetBehavior.STATE_HIDDEN);
            return;
        }
        super.onBackPressed();

    }

    private void edit() {
        BottomSheetBehavior b = BottomSheetBehavior.from(controlPanel);
        b.setState(BottomSheetBehavior.STATE_COLLAPSED);
    }

    /**
     * The time and size are recorded just before capture, so onPicture can report how long the
     * capture took.
     */
    private void capturePhoto() {

        mCaptureTime = System.currentTimeMillis();
        mCaptureNativeSize = camera.getPictureSize();
        camera.capturePicture();
    }


    private void captureVideo() {
        // The start position is pushed before playback, so delete can later rewind the audio to
        // where this part began.
        allPos.add(songpos);
        mAudioPlayer.play((int) songpos);

        // Each part gets its own timestamped file in the app's private files directory. The
        // capture is limited to 31000 ms.
        camera.startCapturingVideo(new File(getFilesDir(), "part_" + System.currentTimeMillis() + ".mp4"), 31 * 1000);
    }

    /**
     * Ignored while a picture capture is flagged. The flash button is enabled only on the back
     * camera.
     */
    private void toggleCamera() {
        if (mCapturingPicture) return;
        switch (camera.toggleFacing()) {

            case BACK:
                btn_flash.setEnabled(true);
                message("Switched to back camera!", false);
                break;

            case FRONT:
                btn_flash.setEnabled(false);
                message("Switched to front camera!", false);
                break;
        }
    }


    @Override
    public boolean onValueChanged(Control control, Object value, String name) {

        if (!camera.isHardwareAccelerated()) {
            if (control == Control.WIDTH || control == Control.HEIGHT) {
                if ((Integer) value > 0) {
                    message("This device does not support hardware acceleration. In this case you can not change width or height. " +
                            "The view will act as WRAP_CONTENT by default.", true);
                    return false;
                }
            }
        }
        if (getIntent().getStringExtra("audio") == null) {
            BottomSheetBehavior b = BottomSheetBehavior.from(controlPanel);
            b.setState(BottomSheetBehavior.STATE_HIDDEN);

        }
        return true;
    }


    @Override
    protected void onResume() {
        super.onResume();
        // The camera is started here and stopped in onPause, so it only runs while the screen is
        // in front.
        camera.start();
    }

    @Override
    protected void onPause() {
        super.onPause();
        camera.stop();
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        camera.destroy();
        // Clearing the Handler stops any countdown tick from touching views after the activity is
        // gone.
        handle.removeCallbacksAndMessages(null);
        if (mAudioPlayer != null) {
            mAudioPlayer.pause();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Every requested permission must be granted. An empty result array leaves valid true, so
        // the camera starts if it is not already running.
        boolean valid = true;
        for (int grantResult : grantResults) {
            valid = valid && grantResult == PackageManager.PERMISSION_GRANTED;
        }
        if (valid && !camera.isStarted()) {
            camera.start();
        }
    }

    /**
     * Starts playback as soon as a player using this listener is prepared.
     */
    @Override
    public void onPrepared(MediaPlayer m) {
        m.start();
    }

    /**
     * Returning false reports the error as unhandled, so MediaPlayer goes on to call its
     * completion listener.
     */
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        return false;
    }
}
