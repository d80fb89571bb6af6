package com.pridalin.Service;

import android.app.Service;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.IBinder;
import android.support.annotation.NonNull;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.UploadTask;
import com.pridalin.CV.SM;

import java.io.File;

/**
 * Uploads a chat attachment to Storage at the path MessageActivity prepared ("olpic"), then sends
 * its message to the chat "FixedName" and marks the row "lackmyData" sent. Extras: subjects_1
 * (Image, Video, Audio, File), lackmyData (the row id), img_urls1 (the Base64 preview), FixedName,
 * orignal (the local file) and olpic (the Storage path, also the message body the receiver
 * downloads from).
 */
public class ForegroundService extends Service {
    private int running = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SendMess.showForeground(this, 12, "Uploading file");
        if (intent == null) {
            finished();
            return START_NOT_STICKY;
        }
        running++;
        final String subject = intent.getStringExtra("subjects_1");
        final String idNo = intent.getStringExtra("lackmyData");
        final String preview = intent.getStringExtra("img_urls1");
        final String peer = intent.getStringExtra("FixedName");
        final String remote = intent.getStringExtra("olpic");
        final File file = new File(intent.getStringExtra("orignal"));
        final SM session = new SM(this);
        FirebaseStorage.getInstance().getReference().child(remote).putFile(Uri.fromFile(file))
                .addOnSuccessListener(new OnSuccessListener<UploadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(UploadTask.TaskSnapshot taskSnapshot) {
                        try {
                            SendMess.deliver(ForegroundService.this, peer, subject, remote, idNo, "",
                                    file.length() + "", preview == null ? "" : preview);
                            SendMess.markSent(ForegroundService.this, peer, idNo);
                        } catch (Exception e) {
                            session.showLog("upload send " + e.getMessage());
                        }
                        finished();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        session.showToast("Upload failed: " + e.getMessage());
                        finished();
                    }
                });
        return START_NOT_STICKY;
    }

    /** Stops once every upload started here has ended. */
    private void finished() {
        if (running > 0) {
            running--;
        }
        if (running == 0) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                stopForeground(true);
            }
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
