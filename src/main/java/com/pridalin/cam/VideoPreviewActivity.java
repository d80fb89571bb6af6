/*
 * Plays the video whose Uri arrives as the "video" intent extra, under a MediaController anchored
 * to the view. When the player is prepared, the activity shows the decoded width and height in a
 * MessageView. It then resizes the VideoView's height to the clip's aspect ratio and starts
 * playback. A tap on the view also starts playback.
 */
package com.pridalin.cam;

import android.app.Activity;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.MediaController;
import android.widget.VideoView;

import com.pridalin.R;

public class VideoPreviewActivity extends Activity {

	private VideoView videoView;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_preview);
		videoView = findViewById(R.id.video);
		videoView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				playVideo();
			}
		});
		final MessageView actualResolution = findViewById(R.id.actualResolution);

		final Uri video = getIntent().getParcelableExtra("video");
		MediaController mc = new MediaController(this);
		mc.setAnchorView(videoView);
		mc.setMediaPlayer(videoView);
		videoView.setMediaController(mc);
		videoView.setVideoURI(video);
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mp) {
				int width = mp.getVideoWidth();
				int height = mp.getVideoHeight();

				actualResolution.setTitle("Actual resolution");
				actualResolution.setMessage(width + " x " + height);
				ViewGroup.LayoutParams lp = videoView.getLayoutParams();
				// The height scales the view's current width. For example, a 1920 x 1080 clip in a
				// 1080 px wide view gives 1080 * 0.5625 = 607.5, which is truncated to 607.
				float videoProportion = (float) height / (float) width;
				lp.height =  (int) (videoView.getWidth() * videoProportion);
				videoView.setLayoutParams(lp);
				playVideo();
			}
		});
	}

	/**
	 * Both the tap listener and onPrepared call this. It calls start only when the video is not
	 * already playing, so a tap during playback does nothing.
	 */
	void playVideo() {
		if (videoView.isPlaying()) {
			return;
		}
		videoView.start();
	}
}
