/*
 * Covers posting from the feed. It checks a text status reaching a follower's feed and each entry
 * of the create and camera sheets opening its screen. It also checks two pictures posted in a row,
 * a posted video keeping its file, the camera permission check, an edited image returning to the
 * post sheet, and a compare pair. Screens hand a file to the feed through a "ViralWeb" local
 * broadcast carrying "subject" and "path". The feed then shows a post sheet whose postStatus
 * button becomes enabled once it is ready, and pressing it writes the post node and the user's
 * index entry.
 */
package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;
import com.pridalin.DuetImages;
import com.pridalin.Media.CollageActivity;
import com.pridalin.Media.CustomCamera;
import com.pridalin.Media.ImageEditor.EditImageActivity;
import com.pridalin.TS.TS_MainActivity;
import com.pridalin.cam.CameraActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class PostTest {
    private final Host host = new Host();

    @Before
    public void twoUsers() {
        Feed.users(ME);
    }

    @Test
    public void aTextStatusIsPostedAndShowsInMyFollowersFeed() {
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.creategroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.status_create).performClick();
        Activity ts = host.rest();
        // The status option on the create sheet opens TS_MainActivity, and ts_done finishes it
        // back to SA.
        assertTrue(ts instanceof TS_MainActivity);
        ((EditText) ts.findViewById(R.id.ts_text)).setText("Hello all");
        ts.findViewById(R.id.ts_done).performClick();
        assertTrue(host.rest() instanceof SA);

        // The post sheet opened after the status screen closed is the latest dialog; it must be
        // ready before its text is set.
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> sheet.findViewById(R.id.postStatus).isEnabled()));
        ((EditText) sheet.findViewById(R.id.status)).setText("My first post");
        sheet.findViewById(R.id.postStatus).performClick();
        // The toast marks the post as written; the checks below read what it wrote.
        assertTrue(Host.until(() -> "Successfully Posted!!!".equals(ShadowToast.getTextOfLatestToast())));

        // The index has the shape users/ME/post/time/id mapped to the topic, and the single time
        // key holds the single new post id.
        DataSnapshot index = Db.read("users/" + ME + "/post").getChildren().iterator().next();
        DataSnapshot entry = index.getChildren().iterator().next();
        assertEquals("image", entry.getValue());
        DataSnapshot post = Db.read("image/" + entry.getKey());
        assertEquals(ME, post.child("owner").getValue());
        assertEquals("My first post", post.child("text").getValue());
        // A post made through the sheet gets Followers privacy, so the friend must follow ME to
        // see it.
        assertEquals("Followers", post.child("privacy").getValue());
        // The index's time key and the post's time field hold the same value.
        assertEquals(index.getKey(), post.child("time").getValue());
        // The uploaded picture is stored under files/firebase-storage, with its storage path
        // URL-encoded into a single file name.
        assertTrue(new File(Feed.app().getFilesDir(), "firebase-storage/" + android.net.Uri.encode(ME + "/post/image/" + entry.getKey() + ".jpg")).isFile());

        Feed.signIn(FRIEND);
        Feed.follow(ME);
        // A new Host starts SA again for the friend, whose feed must show the post on page 0.
        Activity friends = new Host().start(new Intent(Feed.app(), SA.class));
        assertEquals("My first post", ((TextView) Feed.page(friends, 0).findViewById(R.id.text)).getText().toString().trim());
    }

    /** Each way into a post from the create and camera sheets opens its screen. */
    @Test
    public void theCreateAndCameraSheetsOpenTheirScreens() {
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        // Each row names the feed button, the sheet button and the activity class that sheet
        // button must open.
        Object[][] ways = {{R.id.creategroup, R.id.deleteMessage, EditImageActivity.class}, {R.id.creategroup, R.id.collage, CollageActivity.class},
                {R.id.creategroup, R.id.compare, DuetImages.class}, {R.id.imageedit, R.id.camVideo, CameraActivity.class},
                {R.id.imageedit, R.id.dualCam, CustomCamera.class}};
        for (Object[] way : ways) {
            Feed.newsF(sa).getView().findViewById((Integer) way[0]).performClick();
            ShadowDialog.getLatestDialog().findViewById((Integer) way[1]).performClick();
            Activity screen = host.rest();
            assertEquals(way[2], screen.getClass());
            screen.finish();
            // Finishing each screen returns to SA before the next row, so Feed.newsF finds the
            // feed again.
            assertTrue(host.rest() instanceof SA);
        }
    }

    /** The user picks a picture in the gallery app, for the screen's request. */
    private static void pick(Activity screen, File picture) {
        // The screen has started an activity for a result; the picture comes back as that
        // request's data URI with RESULT_OK.
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static File picture() throws Exception {
        return picture("pic.jpg", 40, 30);
    }

    /**
     * Writes a blank JPEG of the given size, at quality 90, into the cache directory and returns
     * that file.
     */
    private static File picture(String name, int width, int height) throws Exception {
        File picture = new File(Feed.app().getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    /** A screen hands the feed a file to post, as the editors do: it opens one post sheet, and the sheet posts it. */
    private static void post(File file, String topic) {
        // Dialogs shown before the broadcast are counted so the check can demand exactly one new
        // sheet.
        int shown = ShadowDialog.getShownDialogs().size();
        LocalBroadcastManager.getInstance(Feed.app()).sendBroadcast(new Intent("ViralWeb").putExtra("subject", topic).putExtra("path", file.getPath()));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size());
        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> sheet.findViewById(R.id.postStatus).isEnabled()));
        // The post count is taken before pressing postStatus, so the wait ends only when one new
        // node exists under the topic.
        long posts = Db.read(topic).getChildrenCount();
        sheet.findViewById(R.id.postStatus).performClick();
        assertTrue(Host.until(() -> Db.read(topic).getChildrenCount() == posts + 1));
    }

    private static Bitmap shown(Activity sa, int position) {
        Drawable picture = ((ImageView) Feed.page(sa, position).findViewById(R.id.imgs)).getDrawable();
        // Null while the image view holds something other than a bitmap, which lets callers keep
        // polling.
        return picture instanceof BitmapDrawable ? ((BitmapDrawable) picture).getBitmap() : null;
    }

    /** Each page keeps its own picture while the page before it is still loading. */
    @Test
    public void twoPicturesPostedInARowShowOnTheirOwnPages() throws Exception {
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        // The first picture is tall (30 by 40) and the second is wide (40 by 30). Newest first,
        // the wide one must end on page 0 while page 1 keeps the tall one.
        post(picture("tall.jpg", 30, 40), "image");
        assertTrue(Host.until(() -> shown(sa, 0) != null));
        post(picture("wide.jpg", 40, 30), "image");

        assertTrue(Host.until(() -> shown(sa, 0) != null && shown(sa, 0).getWidth() > shown(sa, 0).getHeight()));
        assertTrue(shown(sa, 1).getHeight() > shown(sa, 1).getWidth());
    }

    @Test
    public void aPostedVideoKeepsTheRecordedFile() throws Exception {
        File video = new File(Feed.app().getCacheDir(), "clip.mp4"); // as the camera left it
        Files.write(video.toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // Robolectric has no video decoder: the clip's size, length and middle frame stand in for it
        DataSource source = DataSource.toDataSource(video.getPath());
        // Width 64 and height 48, matching the frame added below.
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        ShadowMediaMetadataRetriever.addMetadata(source, MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // Frame times are in microseconds: 500000 is 500 ms, half of the 1000 ms duration above.
        ShadowMediaMetadataRetriever.addFrame(source, 500000, Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888));
        host.start(new Intent(Feed.app(), SA.class));

        post(video, "Video");
        // Posting must leave the recorded file in place.
        assertTrue(video.isFile());
    }

    /** The music-video camera needs the camera as well as the microphone. */
    @Test
    public void theVideoCameraAsksForTheCameraWhenOnlyTheMicrophoneIsAllowed() {
        // Only the camera is denied; Feed.users granted the microphone and storage permissions.
        shadowOf((Application) Feed.app()).denyPermissions(Manifest.permission.CAMERA);
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.imageedit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.camVideo).performClick();

        // With the camera denied, no camera screen opens: SA stays in front and must have
        // requested the camera permission.
        assertTrue(host.rest() instanceof SA);
        assertTrue(Arrays.asList(shadowOf(sa).getLastRequestedPermission().requestedPermissions).contains(Manifest.permission.CAMERA));
    }

    @Test
    public void anEditedImageComesBackToThePostSheet() throws Exception {
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.creategroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteMessage).performClick();
        Activity editor = host.rest();
        // The editor asks for a picture on opening; edit_done then sends the edited image back to
        // SA's post sheet.
        pick(editor, picture());
        editor.findViewById(R.id.edit_done).performClick();
        assertTrue(host.rest() instanceof SA);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> sheet.findViewById(R.id.postStatus).isEnabled()));
        // A sheet opened with an edited image shows the challenge button.
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.challenge).getVisibility());
    }

    @Test
    public void aComparePairIsPostedToTheCompareNode() throws Exception {
        File picture = picture();
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.creategroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.compare).performClick();
        Activity duet = host.rest();
        // Each side opens its own picker, and the same picture is returned for both.
        duet.findViewById(R.id.duet_left).performClick();
        pick(duet, picture);
        duet.findViewById(R.id.duet_right).performClick();
        pick(duet, picture);
        duet.findViewById(R.id.duet_post).performClick();
        assertTrue(host.rest() instanceof SA);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> sheet.findViewById(R.id.postStatus).isEnabled()));
        sheet.findViewById(R.id.postStatus).performClick();
        assertTrue(Host.until(() -> "Successfully Posted!!!".equals(ShadowToast.getTextOfLatestToast())));
        // The compare node holds only this post, so its first child is the one just written.
        DataSnapshot post = Db.read("compare").getChildren().iterator().next();
        assertEquals(ME, post.child("owner").getValue());
    }
}
