/*
 * Stand-in for com.otaliastudios.cameraview.CameraView (CameraView 1.x; only 2.x, with other
 * packages, is served). There is no camera here: start/stop/destroy keep the open state,
 * start reports onCameraOpened, capturePicture hands onPictureTaken a small JPEG made from a
 * plain-coloured Bitmap, and startCapturingVideo creates the given file (or filesDir/video.mp4
 * when given null, like 1.x) as an empty file, then stopCapturingVideo, the duration limit or stop
 * reports it through onVideoTaken. No preview is shown (black background), nothing is recorded,
 * and flash only stores its value. Listeners are called on the main thread.
 */
package com.otaliastudios.cameraview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * In the library, picture sizes come from the camera hardware and toggleFacing switches to another
 * physical camera. Here getPictureSize always answers a fixed 320x240, and facing only picks the
 * shade of the made-up picture: dark grey for BACK, grey for FRONT.
 */
public class CameraView extends FrameLayout {

    private static final int PICTURE_WIDTH = 320;
    private static final int PICTURE_HEIGHT = 240;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final List<CameraListener> listeners = new ArrayList<>();
    private boolean started;
    private Facing facing = Facing.BACK;
    private Flash flash = Flash.OFF;
    private File videoFile;

    private final Runnable videoTimeout = new Runnable() {
        @Override
        public void run() {
            stopCapturingVideo();
        }
    };

    public CameraView(Context context) {
        this(context, null);
    }

    public CameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(Color.BLACK);
    }

    public void addCameraListener(CameraListener listener) {
        if (listener != null) {
            listeners.add(listener);
        }
    }

    public void start() {
        if (started) {
            return;
        }
        started = true;
        CameraLogger.log("start: camera opened, facing " + facing);
        final CameraOptions options = new CameraOptions();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onCameraOpened(options);
                }
            }
        });
    }

    public void stop() {
        if (!started) {
            return;
        }
        stopCapturingVideo();
        started = false;
        CameraLogger.log("stop: camera closed");
    }

    public void destroy() {
        stop();
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    public boolean isStarted() {
        return started;
    }

    public void setFlash(Flash flash) {
        this.flash = flash;
        CameraLogger.log("setFlash: " + flash);
    }

    public Facing toggleFacing() {
        facing = facing == Facing.BACK ? Facing.FRONT : Facing.BACK;
        CameraLogger.log("toggleFacing: " + facing);
        return facing;
    }

    public Size getPictureSize() {
        return new Size(PICTURE_WIDTH, PICTURE_HEIGHT);
    }

    public void capturePicture() {
        if (!started) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(PICTURE_WIDTH, PICTURE_HEIGHT, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(facing == Facing.BACK ? Color.DKGRAY : Color.GRAY);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        bitmap.recycle();
        final byte[] jpeg = out.toByteArray();
        CameraLogger.log("capturePicture: " + jpeg.length + " bytes");
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onPictureTaken(jpeg);
                }
            }
        });
    }

    public void startCapturingVideo(File file, long durationMillis) {
        if (!started || videoFile != null) {
            return;
        }
        if (file == null) {
            file = new File(getContext().getFilesDir(), "video.mp4");
        }
        try {
            new FileOutputStream(file).close();
        } catch (IOException e) {
            CameraLogger.log("startCapturingVideo: cannot write " + file + ": " + e);
            return;
        }
        videoFile = file;
        CameraLogger.log("startCapturingVideo: " + file);
        if (durationMillis > 0) {
            mainHandler.postDelayed(videoTimeout, durationMillis);
        }
    }

    public void stopCapturingVideo() {
        if (videoFile == null) {
            return;
        }
        mainHandler.removeCallbacks(videoTimeout);
        final File video = videoFile;
        videoFile = null;
        CameraLogger.log("stopCapturingVideo: " + video);
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                for (CameraListener listener : new ArrayList<>(listeners)) {
                    listener.onVideoTaken(video);
                }
            }
        });
    }
}
