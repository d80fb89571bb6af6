/*
 * Checks the video actions on a friend's post that points to a real one-second mp4. The setup
 * makes the mp4 with ffmpeg on the host, uploads it to Storage under the friend's post folder,
 * writes the post, and opens SA on its first page. One test drives the page's settings popup: item
 * two must save files to the external Pridalin folder and toast "File saved", and item three must
 * add another mp4 and hand a path to the media scanner. The other test taps duet and expects
 * CameraActivity to start with a non-empty audio file. These tests need ffmpeg on the PATH.
 */
package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.widget.PopupMenu;

import com.google.firebase.storage.FirebaseStorage;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;
import com.pridalin.cam.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaScannerConnection;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoTest {
    private final Host host = new Host();
    /**
     * The first feed page of SA, showing the video post; both tests tap views inside it.
     */
    private View page;

    /** A friend's one-second video post, made with the host's ffmpeg and put in Storage. */
    @Before
    public void aVideoPost() throws Exception {
        Feed.users(ME);
        Feed.follow(FRIEND);
        File video = new File(Feed.app().getCacheDir(), "v.mp4");
        // lavfi builds a 64x48, 5 fps test picture and a sine tone, each one second long.
        // -shortest ends the file with the shorter stream and -y overwrites an earlier run, while
        // redirectErrorStream merges ffmpeg's log into one pipe.
        Process make = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5", "-f", "lavfi",
                "-i", "sine=duration=1", "-shortest", video.getPath()).redirectErrorStream(true).start();
        // The output is drained before waitFor so the child process can't stall on a full pipe.
        // Exit code 0 proves the mp4 was written.
        make.getInputStream().readAllBytes();
        assertEquals(0, make.waitFor());
        // The object is named v.mp4, the same file name the post below is given.
        FirebaseStorage.getInstance().getReference().child(FRIEND + "/post/image/v.mp4").putFile(Uri.fromFile(video));
        Feed.post(FRIEND, "image", "v1", 1000, "dance", "v.mp4");
        page = Feed.page(host.start(new Intent(Feed.app(), SA.class)), 0);
    }

    private static File[] videos() {
        // Returns only .mp4 files in the external Pridalin folder. listFiles gives null if the
        // folder doesn't exist, and callers then throw on .length.
        return new File(Environment.getExternalStorageDirectory(), "Pridalin").listFiles((dir, name) -> name.endsWith(".mp4"));
    }

    @Test
    public void theVideoIsSavedAndSharedWithTheWatermark() {
        page.findViewById(R.id.setting).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.two));
        // Saving finishes asynchronously, so the test waits through Host.until for the toast
        // before looking at files.
        assertTrue(Host.until(() -> "File saved".equals(ShadowToast.getTextOfLatestToast())));
        File[] saved = videos(); // the download and the watermarked copy
        assertEquals(2, saved.length);
        // Both files must have content, not just exist.
        assertTrue(saved[0].length() > 0 && saved[1].length() > 0);

        // Item three runs on the same menu instance that the save used.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.three));
        // Success means one mp4 more than after the save, three in all, and at least one path
        // passed to the media scanner.
        assertTrue(Host.until(() -> videos().length == 3 && ShadowMediaScannerConnection.getSavedPaths().size() > 0));
    }

    @Test
    public void aDuetTakesThePostsSoundToTheCamera() {
        page.findViewById(R.id.duetvid).performClick();
        // Duet prepares the sound before starting the camera, so the test waits until an activity
        // start is queued on the application.
        assertTrue(Host.until(() -> shadowOf((android.app.Application) Feed.app()).peekNextStartedActivity() != null));
        Activity camera = host.rest();
        assertTrue(camera instanceof CameraActivity);
        // The audio extra is a file path, and a non-empty file shows the post's sound track was
        // extracted.
        File sound = new File(camera.getIntent().getStringExtra("audio"));
        assertTrue(sound.length() > 0);
    }
}
