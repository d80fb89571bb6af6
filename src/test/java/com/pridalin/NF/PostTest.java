package com.pridalin.NF;

import static com.pridalin.NF.Feed.FRIEND;
import static com.pridalin.NF.Feed.ME;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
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
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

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
        assertTrue(ts instanceof TS_MainActivity);
        ((EditText) ts.findViewById(R.id.ts_text)).setText("Hello all");
        ts.findViewById(R.id.ts_done).performClick();
        assertTrue(host.rest() instanceof SA);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> sheet.findViewById(R.id.postStatus).isEnabled()));
        ((EditText) sheet.findViewById(R.id.status)).setText("My first post");
        sheet.findViewById(R.id.postStatus).performClick();
        assertTrue(Host.until(() -> "Successfully Posted!!!".equals(ShadowToast.getTextOfLatestToast())));

        DataSnapshot index = Db.read("users/" + ME + "/post").getChildren().iterator().next();
        DataSnapshot entry = index.getChildren().iterator().next();
        assertEquals("image", entry.getValue());
        DataSnapshot post = Db.read("image/" + entry.getKey());
        assertEquals(ME, post.child("owner").getValue());
        assertEquals("My first post", post.child("text").getValue());
        assertEquals("Followers", post.child("privacy").getValue());
        assertEquals(index.getKey(), post.child("time").getValue());
        assertTrue(new File(Feed.app().getFilesDir(), "firebase-storage/" + android.net.Uri.encode(ME + "/post/image/" + entry.getKey() + ".jpg")).isFile());

        Feed.signIn(FRIEND);
        Feed.follow(ME);
        Activity friends = new Host().start(new Intent(Feed.app(), SA.class));
        assertEquals("My first post", ((TextView) Feed.page(friends, 0).findViewById(R.id.text)).getText().toString().trim());
    }

    /** Each way into a post from the create and camera sheets opens its screen. */
    @Test
    public void theCreateAndCameraSheetsOpenTheirScreens() {
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Object[][] ways = {{R.id.creategroup, R.id.deleteMessage, EditImageActivity.class}, {R.id.creategroup, R.id.collage, CollageActivity.class},
                {R.id.creategroup, R.id.compare, DuetImages.class}, {R.id.imageedit, R.id.camVideo, CameraActivity.class},
                {R.id.imageedit, R.id.dualCam, CustomCamera.class}};
        for (Object[] way : ways) {
            Feed.newsF(sa).getView().findViewById((Integer) way[0]).performClick();
            ShadowDialog.getLatestDialog().findViewById((Integer) way[1]).performClick();
            Activity screen = host.rest();
            assertEquals(way[2], screen.getClass());
            screen.finish();
            assertTrue(host.rest() instanceof SA);
        }
    }

    /** The user picks a picture in the gallery app, for the screen's request. */
    private static void pick(Activity screen, File picture) {
        Intent request = shadowOf(screen).getNextStartedActivityForResult().intent;
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
    }

    private static File picture() throws Exception {
        File picture = new File(Feed.app().getCacheDir(), "pic.jpg");
        try (FileOutputStream out = new FileOutputStream(picture)) {
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        return picture;
    }

    @Test
    public void anEditedImageComesBackToThePostSheet() throws Exception {
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.creategroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.deleteMessage).performClick();
        Activity editor = host.rest();
        pick(editor, picture());
        editor.findViewById(R.id.edit_done).performClick();
        assertTrue(host.rest() instanceof SA);

        Dialog sheet = ShadowDialog.getLatestDialog();
        assertTrue(Host.until(() -> sheet.findViewById(R.id.postStatus).isEnabled()));
        assertEquals(View.VISIBLE, sheet.findViewById(R.id.challenge).getVisibility());
    }

    @Test
    public void aComparePairIsPostedToTheCompareNode() throws Exception {
        File picture = picture();
        Activity sa = host.start(new Intent(Feed.app(), SA.class));
        Feed.newsF(sa).getView().findViewById(R.id.creategroup).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.compare).performClick();
        Activity duet = host.rest();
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
        DataSnapshot post = Db.read("compare").getChildren().iterator().next();
        assertEquals(ME, post.child("owner").getValue());
    }
}
