package com.pridalin;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridalin.CV.SM;

/**
 * Plays the video of a post, the "img" extra (its image_url, a download URL or a local path), or
 * the "url" extra that VideoViewActivity gets, full screen with the standard controls. The feed
 * sends the id of a YouTube video as a url (the fifth part of its link), which a VideoView cannot
 * stream: such a bare id is opened as https://www.youtube.com/watch?v=<id> by whatever app
 * handles it, and this screen closes.
 */
public class PL extends AppCompatActivity {

    VideoView videoView;
    int position = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final SM session = new SM(this);
        String video = getIntent().getStringExtra(getIntent().hasExtra("url") ? "url" : "img");
        if (video == null || video.equals("")) {
            session.showToast("Nothing to play");
            finish();
            return;
        }
        if (!video.contains("://") && !video.startsWith("/")) {
            try {
                startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.youtube.com/watch?v=" + Uri.encode(video))));
            } catch (ActivityNotFoundException e) {
                session.showToast("No app can play this video");
            }
            finish();
            return;
        }
        setContentView(R.layout.activity_pl);
        videoView = findViewById(R.id.video_view);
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
        videoView.setVideoURI(Uri.parse(video));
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
