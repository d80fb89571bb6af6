package com.pridalin;

import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridalin.CV.SM;

/**
 * Plays the video of a post, the "img" extra (its image_url, a download URL or a local path),
 * full screen with the standard controls.
 */
public class PL extends AppCompatActivity {

    VideoView videoView;
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SM session = new SM(this);
        String img = getIntent().getStringExtra("img");
        if (img == null || img.equals("")) {
            session.showToast("Nothing to play");
            finish();
            return;
        }
        setContentView(R.layout.activity_pl);
        videoView = (VideoView) findViewById(R.id.video_view);
        final View progress = findViewById(R.id.progressBar1);
        MediaController controller = new MediaController(this);
        controller.setAnchorView(videoView);
        videoView.setMediaController(controller);
        videoView.setOnPreparedListener(mp -> {
            progress.setVisibility(View.GONE);
            videoView.start();
        });
        videoView.setOnErrorListener((mp, what, extra) -> {
            progress.setVisibility(View.GONE);
            session.showToast("Cannot play this video");
            return true;
        });
        videoView.setVideoURI(Uri.parse(img));
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView != null) {
            position = videoView.getCurrentPosition();
            videoView.pause();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (videoView != null && position > 0) {
            videoView.seekTo(position);
            videoView.start();
        }
    }
}
