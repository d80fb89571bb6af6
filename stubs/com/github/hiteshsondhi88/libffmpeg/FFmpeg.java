/*
 * Stand-in for com.github.hiteshsondhi88.libffmpeg.FFmpeg (FFmpegAndroid). The served library
 * bundles an Android-only ffmpeg binary, so this stand-in hands on to the host's ffmpeg program
 * (found on PATH, e.g. Debian's ffmpeg package). loadBinary succeeds when ffmpeg is on PATH and
 * fails through the handler when not. execute runs "ffmpeg <args>" on a background thread and
 * reports onStart, onProgress (each output line), onSuccess or onFailure (by exit code, with the
 * whole output) and onFinish on the main thread. Only one command runs at a time.
 */
package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class FFmpeg {

    private static final String PROGRAM = "ffmpeg";
    private static FFmpeg instance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private boolean running;

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        final boolean found = findProgram() != null;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (found) {
                    handler.onSuccess();
                } else {
                    handler.onFailure();
                }
            }
        });
    }

    public void execute(String[] cmd, final ExecuteBinaryResponseHandler handler)
            throws FFmpegCommandAlreadyRunningException {
        synchronized (this) {
            if (running) {
                throw new FFmpegCommandAlreadyRunningException("FFmpeg command is already running");
            }
            running = true;
        }
        final List<String> command = new ArrayList<>();
        command.add(PROGRAM);
        command.addAll(Arrays.asList(cmd));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                runCommand(command, handler);
            }
        }, "ffmpeg").start();
    }

    private void runCommand(List<String> command, final ExecuteBinaryResponseHandler handler) {
        final StringBuilder output = new StringBuilder();
        boolean success;
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true).start();
            // No input: ffmpeg's questions (such as overwrite?) are answered "no".
            process.getOutputStream().close();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream()));
            String line;
            while ((line = reader.readLine()) != null) {
                output.append(line).append('\n');
                final String progress = line;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        handler.onProgress(progress);
                    }
                });
            }
            success = process.waitFor() == 0;
        } catch (IOException e) {
            output.append(e.toString());
            success = false;
        } catch (InterruptedException e) {
            output.append(e.toString());
            success = false;
        }
        final boolean ok = success;
        final String result = output.toString();
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                synchronized (FFmpeg.this) {
                    running = false;
                }
                if (ok) {
                    handler.onSuccess(result);
                } else {
                    handler.onFailure(result);
                }
                handler.onFinish();
            }
        });
    }

    private static File findProgram() {
        String path = System.getenv("PATH");
        if (path == null) {
            return null;
        }
        for (String dir : path.split(File.pathSeparator)) {
            File file = new File(dir, PROGRAM);
            if (file.isFile() && file.canExecute()) {
                return file;
            }
        }
        return null;
    }
}
