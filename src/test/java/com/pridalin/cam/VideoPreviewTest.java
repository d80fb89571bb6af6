/*
 * Checks, under Robolectric, what the preview screen does when started with a clip Uri in its
 * "video" extra. It should hand that Uri to its VideoView. Once told the clip is prepared, it
 * should show the clip's size, fit the view's height to the clip's aspect ratio and start
 * playback. The test fires the prepared callback itself, with a MediaPlayer whose size is fixed at
 * 640 by 360.
 */
package com.pridalin.cam;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.VideoView;

import com.pridalin.Host;
import com.pridalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

@RunWith(RobolectricTestRunner.class)
public class VideoPreviewTest {

    @Test
    public void showsTheVideoAndItsResolution() {
        Uri clip = Uri.parse("file:///sdcard/Movies/clip.mp4");
        Activity preview = new Host().start(new Intent(RuntimeEnvironment.getApplication(), VideoPreviewActivity.class).putExtra("video", clip));
        VideoView video = preview.findViewById(R.id.video);
        // The shadow keeps the Uri given to the VideoView as a string, so the two are compared as
        // strings.
        assertEquals(clip.toString(), shadowOf(video).getVideoURIString());

        // What the decoder reports once the clip is open.
        shadowOf(video).getOnPreparedListener().onPrepared(new MediaPlayer() {
            @Override
            public int getVideoWidth() {
                return 640;
            }

            @Override
            public int getVideoHeight() {
                return 360;
            }
        });

        ViewGroup resolution = preview.findViewById(R.id.actualResolution);
        // The resolution row holds a title TextView and a content group whose first child is the
        // TextView with the value.
        assertEquals("Actual resolution", ((TextView) resolution.findViewById(R.id.title)).getText().toString());
        assertEquals("640 x 360", ((TextView) ((ViewGroup) resolution.findViewById(R.id.content)).getChildAt(0)).getText().toString());
        // Without a nonzero width, the height check below would pass trivially as 0 == 0.
        assertTrue(video.getWidth() > 0);
        // This is integer division: a width of 1080, for example, would give 1080 * 360 / 640 =
        // 607, with the .5 dropped.
        assertEquals(video.getWidth() * 360 / 640, video.getLayoutParams().height);
        // START is the state the shadow records when start() was the last playback call on the
        // view.
        assertEquals(ShadowVideoView.START, shadowOf(video).getCurrentVideoState());
    }
}
