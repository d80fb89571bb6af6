package com.pridalin.Service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FileDownloadTask;
import com.google.firebase.storage.FirebaseStorage;
import com.pridalin.CV.SM;

import java.io.File;

/**
 * Downloads a received attachment from its Storage path ("complete_mess") into
 * SM.userFile(sender)/<file name>, the path the receivers store in the row (column all_Photo) and
 * pass as "filName"; the chat shows the file once it exists there. "FixedName" is the sender. When
 * done, an open chat with the sender is told to redraw ("PridalinMessage" data_num 10).
 */
public class DownloadService extends Service {
    private int running = 0;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent == null) {
            finished();
            return START_NOT_STICKY;
        }
        running++;
        final SM session = new SM(this);
        String remote = intent.getStringExtra("complete_mess");
        final String sender = intent.getStringExtra("FixedName");
        File folder = new File(session.userFile(sender));
        folder.mkdirs();
        final File target = new File(folder, new File(remote).getName());
        FirebaseStorage.getInstance().getReference().child(remote).getFile(target)
                .addOnSuccessListener(new OnSuccessListener<FileDownloadTask.TaskSnapshot>() {
                    @Override
                    public void onSuccess(FileDownloadTask.TaskSnapshot taskSnapshot) {
                        Intent done = new Intent("PridalinMessage");
                        done.putExtra("data_num", 10);
                        done.putExtra("userid", sender);
                        LocalBroadcastManager.getInstance(DownloadService.this).sendBroadcast(done);
                        finished();
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        target.delete();
                        session.showLog("download failed " + e.getMessage());
                        finished();
                    }
                });
        return START_NOT_STICKY;
    }

    private void finished() {
        if (running > 0) {
            running--;
        }
        if (running == 0) {
            stopSelf();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
