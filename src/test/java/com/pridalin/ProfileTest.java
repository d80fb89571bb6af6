/*
 * Robolectric tests for the profile screens. On the UP profile they cover follow, chat, like, grid
 * taps, star, mute, hide and the follower and liker lists. They also cover NewAct's full-screen
 * pinch zoom, LP's picture history with picking, editing in PS, saving, uploading and deleting,
 * the extra pictures set for chosen friends, Sticker tile rebinding, and SI's listener teardown.
 * Before each test, ME is logged in through SM and both users' names, the other user's picture URL
 * and pic1's owner are written with Db. Screens are driven through Host, and grid rows are read
 * and tapped with Rows. The helpers build multi-touch events, read the image's zoom and find a
 * view by its text.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.support.v7.widget.RecyclerView;
import android.widget.Button;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.CV.MI;
import com.pridalin.CV.SM;
import com.pridalin.database.ChatList;
import com.like.LikeButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    static final String ME = "+1700000000111111";
    static final String BELA = "+1700000000222222";
    /**
     * A Storage download URL whose object path is URL-encoded (%2B for + and %2F for /), pointing
     * to BELA's profile/pic1.jpg.
     */
    static final String PIC = "https://firebasestorage.googleapis.com/v0/b/YOUR_PROJECT_ID.appspot.com/o/%2B1700000000222222%2Fprofile%2Fpic1.jpg?alt=media";

    private final Host host = new Host();
    private final Context app = RuntimeEnvironment.getApplication();

    @Before
    public void twoUsers() {
        // Stores ME's login session so the screens act for ME.
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
        Db.write("users/" + ME + "/for_others/name", "Asha");
        Db.write("users/" + BELA + "/for_others/name", "Bela");
        Db.write("users/" + BELA + "/for_others/dp_url", PIC);
        // pic1 belongs to BELA, so liking BELA's picture writes under profile/pic1.
        Db.write("profile/pic1/owner", BELA);
    }

    private Activity profile(String id) {
        // The info preferences for the id are seeded before UP starts, and the chat toast below
        // expects this stored name.
        app.getSharedPreferences(id + "info", 0).edit().putString("name", "Bela").putString("photo", PIC).commit();
        return host.start(new Intent(app, UP.class).putExtra("id", id));
    }

    @Test
    public void followingAndUnfollowingWritesBothSidesAndNotifies() {
        Activity up = profile(BELA);
        Button follow = up.findViewById(R.id.followButton);
        // The button label doubles as its state, switching between "follow" and "unfollow".
        assertEquals("follow", follow.getText().toString());

        follow.performClick();
        // Letting pending work run lets the writes land before the database is read.
        host.rest();
        assertNotNull(Db.value("users/" + BELA + "/for_myself/follow/follower/" + ME));
        assertNotNull(Db.value("users/" + ME + "/for_myself/follow/following/" + BELA));
        // Setup writes no notification, so the first child is the one this follow made.
        Object note = Db.read("users/" + BELA + "/for_myself/notification").getChildren().iterator().next().child("status").getValue();
        assertEquals("Followed you", note);
        assertEquals("unfollow", follow.getText().toString());

        // A second click must remove the entry on both sides and restore the label.
        follow.performClick();
        host.rest();
        assertNull(Db.value("users/" + BELA + "/for_myself/follow/follower/" + ME));
        assertNull(Db.value("users/" + ME + "/for_myself/follow/following/" + BELA));
        assertEquals("follow", follow.getText().toString());
    }

    @Test
    public void withoutAnIdMyOwnProfileOpensAndStopsListeningWhenClosed() {
        // The follower is written before UP opens, so the first read already sees it.
        Db.write("users/" + ME + "/for_myself/follow/follower/" + BELA, 1);
        // With no id extra, UP opens ME's own profile.
        Activity up = host.start(new Intent(app, UP.class));
        // Followers are mirrored into ME's info preferences as a comma-terminated list.
        assertEquals(BELA + ",", app.getSharedPreferences(ME + "info", 0).getString("follower", ""));
        up.finish();
        host.rest();
        // A follower added after the screen closed must not reach the preferences, which shows the
        // database listener was removed.
        Db.write("users/" + ME + "/for_myself/follow/follower/+1700000000333333", 1);
        host.rest();
        assertEquals(BELA + ",", app.getSharedPreferences(ME + "info", 0).getString("follower", ""));
    }

    @Test
    public void chatOpensOnlyForFriends() {
        Activity up = profile(BELA);
        up.findViewById(R.id._chat).performClick();
        // ME's friend list is empty here, so chat is refused with a toast and nothing starts.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Can't chat Untill Bela"));
        assertNull(shadowOf(up).getNextStartedActivity());

        // Putting BELA in the comma-terminated friend list is what opens the chat.
        app.getSharedPreferences("loginDetail", 0).edit().putString("yourStringName", BELA + ",").commit();
        up.findViewById(R.id._chat).performClick();
        Intent chat = shadowOf(up).getNextStartedActivity();
        assertEquals("com.pridalin.MessageActivity", chat.getComponent().getClassName());
        assertEquals(BELA, chat.getStringExtra("id"));
    }

    @Test
    public void likePostsChatImagesStarsMuteAndHiding() throws Exception {
        // BELA gets one image post, p1, for the post grid.
        Db.write("users/" + BELA + "/post/1700000100/p1", "image");
        File photo = new File(app.getFilesDir(), "chat.jpg");
        photo.createNewFile();
        // The chat table name is "c" plus the number without '+'. The row is an image message with
        // key k1 that points to an existing file.
        new ChatList(app, "c" + BELA.replace("+", "")).insert("", "Image", "", BELA, photo.getPath(), "", "", "", "", "", "k1", "k1");
        // k1 is listed as starred in BELA's starred preferences.
        app.getSharedPreferences(BELA + "stared", 0).edit().putString("staredMsg", "k1,").commit();
        Activity up = profile(BELA);

        ((LikeButton) up.findViewById(R.id.button1)).performClick();
        host.rest();
        assertNotNull(Db.value("profile/pic1/likes/" + ME));
        assertNotNull(Db.value("users/" + BELA + "/for_myself/real_time/" + ME));

        // The first post tile opens Comments for p1 with the topic image.
        Rows.tap((RecyclerView) up.findViewById(R.id.recv), 0);
        Intent post = shadowOf(up).getNextStartedActivity();
        assertEquals(Comments.class.getName(), post.getComponent().getClassName());
        assertEquals("p1", post.getStringExtra("id"));
        assertEquals("image", post.getStringExtra("topic"));

        // The first chat-image tile opens MI with BELA as its subject.
        Rows.tap((RecyclerView) up.findViewById(R.id.card_recycler_view), 0);
        Intent image = shadowOf(up).getNextStartedActivity();
        assertEquals(MI.class.getName(), image.getComponent().getClassName());
        assertEquals(BELA, image.getStringExtra("subject"));

        up.findViewById(R.id._star).performClick();
        assertEquals(StaredM.class.getName(), shadowOf(up).getNextStartedActivity().getComponent().getClassName());

        // Muting appends BELA plus a comma to the mute list in the setting preferences.
        up.findViewById(R.id.toggleButton).performClick();
        assertTrue(app.getSharedPreferences("setting", 0).getString("mute", "").contains(BELA + ","));
        // The second toggle hides ME from BELA by writing an offline entry.
        up.findViewById(R.id.toggleButton1).performClick();
        host.rest();
        assertNotNull(Db.value("users/" + ME + "/for_others/offline/" + BELA));
    }

    @Test
    public void followerAndLikerListsOpenEachProfile() {
        // A third user is both a follower of BELA and a liker of pic1, so each list has one row.
        String cara = "+1700000000333333";
        Db.write("users/" + cara + "/for_others/name", "Cara");
        Db.write("users/" + BELA + "/for_myself/follow/follower/" + cara, 1);
        Db.write("profile/pic1/likes/" + cara, "1");
        Activity up = profile(BELA);

        up.findViewById(R.id.follower).performClick();
        Activity followers = host.rest();
        assertTrue(followers instanceof Follow);
        RecyclerView list = followers.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        // Binding row 0 must show the follower's name read from the database.
        assertTrue(Rows.text(list, 0).contains("Cara"));
        Rows.tap(list, 0);
        assertTrue(host.rest() instanceof UP);
        // host.top gives the UP that was just opened, and it must carry the third user's id.
        assertEquals(cara, host.top().getIntent().getStringExtra("id"));

        up.findViewById(R.id.edtxt).performClick();
        Intent likers = shadowOf(up).getNextStartedActivity();
        assertEquals("People who likes", likers.getStringExtra("title"));
        // The likers of pic1 are handed over as a comma-terminated list, together with a title.
        assertEquals(cara + ",", likers.getStringExtra("all_follow"));
    }

    @Test
    public void aPictureOpensFullScreenAndPinchZooms() {
        // A 40x30 bitmap is encoded to a string by SM and passed as the blurred placeholder shown
        // with the picture.
        Bitmap small = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Activity viewer = host.start(new Intent(app, NewAct.class).putExtra("img", PIC)
                .putExtra("blur", new SM(app).BitMapToStrg(small)));
        ImageView img = viewer.findViewById(R.id.img_i);
        assertNotNull(img.getDrawable());
        float before = scale(img);

        // Two fingers start 20 px apart around the center. After five moves each side has gone 100
        // px further out, so the gap is 220 px, or 11 times the start. The test only needs the
        // zoom to grow by more than 10%.
        float y = img.getHeight() / 2f, x = img.getWidth() / 2f;
        long t = SystemClock.uptimeMillis();
        img.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_DOWN, x - 10, x + 10, y, 1));
        // The second finger's index, 1, is shifted into the pointer index bits so POINTER_DOWN
        // applies to it.
        img.dispatchTouchEvent(fingers(t, MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), x - 10, x + 10, y, 2));
        for (int i = 1; i <= 5; i++) {
            img.dispatchTouchEvent(fingers(t + i * 20, MotionEvent.ACTION_MOVE, x - 10 - 20 * i, x + 10 + 20 * i, y, 2));
        }
        assertTrue(scale(img) > before * 1.1f);
    }

    /**
     * Reads the x scale from the image matrix, which grows as the picture zooms.
     */
    private static float scale(ImageView img) {
        float[] v = new float[9];
        img.getImageMatrix().getValues(v);
        return v[Matrix.MSCALE_X];
    }

    /**
     * Builds one MotionEvent with count pointers of the finger type. Pointer 0 sits at x0 and the
     * rest at x1, all at height y. Down time equals event time, and meta, button, device, edge,
     * source and flags are all 0.
     */
    private static MotionEvent fingers(long t, int action, float x0, float x1, float y, int count) {
        MotionEvent.PointerProperties[] props = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            props[i] = new MotionEvent.PointerProperties();
            props[i].id = i;
            props[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = i == 0 ? x0 : x1;
            coords[i].y = y;
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        return MotionEvent.obtain(t, t, action, count, props, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    @Test
    public void myPictureIsPickedEditedUploadedAndDeleted() throws Exception {
        // AsyncTasks run on the calling thread, so their results are in place before the
        // assertions.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // Two history entries exist and image_url names cur as the current picture. The history is
        // then expected to hold one row, and binding it must log the URL built for old1.
        Db.write("users/" + ME + "/profile/1700000100", "old1");
        Db.write("users/" + ME + "/profile/1700000200", "cur");
        Db.write("profile/old1/likes/" + BELA, "1");
        app.getSharedPreferences(SM.PREF_NAME, 0).edit().putString("image_url",
                "https://firebasestorage.googleapis.com/v0/b/YOUR_FIREBASE_BUCKET/o/%2B1700000000111111%2Fprofile%2Fcur.jpg?alt=media").commit();
        Activity lp = host.start(new Intent(app, LP.class).putExtra("userid", ME));
        RecyclerView history = lp.findViewById(R.id.card_recycler_view1);
        assertEquals(1, history.getAdapter().getItemCount());
        // Binding row 0 is what builds and logs that URL.
        Rows.text(history, 0);
        assertTrue(ShadowLog.getLogsForTag("SM").stream().anyMatch(l -> l.msg.contains("/o/%2B1700000000111111%2Fprofile%2Fold1.jpg")));

        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        lp.findViewById(R.id.button1).performClick();
        Intent chooser = shadowOf(lp).getNextStartedActivity();
        // The chooser's result is answered with the picked PNG, and PS is expected to open to edit
        // it.
        shadowOf(lp).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Activity ps = host.rest();
        assertTrue(ps instanceof PS);
        ((EditText) ps.findViewById(R.id.editText)).setText("Me");
        // imageButton3 copies the typed caption onto the picture's text.
        ps.findViewById(R.id.imageButton3).performClick();
        assertEquals("Me", ((TextView) ps.findViewById(R.id.text)).getText().toString());
        button(ps.getWindow().getDecorView(), "Rotate").performClick();
        // A save that can't write keeps the picture and the screen.
        File folder = new File(Environment.getExternalStorageDirectory(), "Pridalin"), aside = new File(folder + ".aside");
        assertTrue(folder.renameTo(aside) && folder.createNewFile());
        button(ps.getWindow().getDecorView(), "Save").performClick();
        assertTrue(host.rest() instanceof PS);
        assertTrue(new File(ps.getIntent().getStringExtra("imageName")).exists());
        // The folder is restored, so the second save succeeds and returns to LP. The extra rest
        // lets the upload finish.
        assertTrue(folder.delete() && aside.renameTo(folder));
        button(ps.getWindow().getDecorView(), "Save").performClick();
        assertTrue(host.rest() instanceof LP);
        host.rest();

        String url = (String) Db.value("users/" + ME + "/for_others/dp_url");
        // The new picture URL becomes both the public dp_url and SM's cached image_url.
        assertTrue(url, url.contains("profilepic.jpg"));
        assertEquals(url, new SM(app).geParams("image_url"));
        // The upload adds a third entry beside old1 and cur.
        assertEquals(3, Db.read("users/" + ME + "/profile").getChildrenCount());
        // getLastPathSegment decodes %2F, so stripping ME/profile/ and .jpg leaves the key under
        // which the owner is recorded.
        String key = Uri.parse(url).getLastPathSegment().replace(ME + "/profile/", "").replace(".jpg", "");
        assertEquals(ME, Db.value("profile/" + key + "/owner"));
        Rows.tap(history, 0);
        // After the upload, the previous picture, cur, is the first history row.
        assertEquals("cur", shadowOf(lp).getNextStartedActivity().getStringExtra("id"));

        lp.findViewById(R.id.button3).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.rest();
        assertEquals("", Db.value("users/" + ME + "/for_others/dp_url"));
        assertEquals("", new SM(app).geParams("image_url"));
        Rows.tap(history, 0);
        // With no current picture, the just-uploaded key is the first row and old1 is the third.
        // It opens with the topic profile.
        assertEquals(key, shadowOf(lp).getNextStartedActivity().getStringExtra("id"));
        Rows.tap(history, 2);
        Intent old = shadowOf(lp).getNextStartedActivity();
        assertEquals("profile", old.getStringExtra("topic"));
        assertEquals("old1", old.getStringExtra("id"));
    }

    /** Native graphics, as on a phone, decode no bitmap from a missing file. */
    @Test
    @org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
    public void aPictureThatCantBeReadClosesTheEditor() {
        Intent gone = new Intent(app, PS.class).putExtra("imageName", new File(app.getFilesDir(), "gone.png").getPath());
        assertTrue(org.robolectric.Robolectric.buildActivity(PS.class, gone).create().get().isFinishing());
    }

    @Test
    public void withoutAPictureNoDeleteShowsAndTheGridPickAsksForPermissionFirst() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        Activity lp = host.start(new Intent(app, LP.class).putExtra("userid", ME));
        // With no current picture, the delete button is hidden.
        assertEquals(View.GONE, lp.findViewById(R.id.button3).getVisibility());
        Rows.tap((RecyclerView) lp.findViewById(R.id.card_recycler_view), 0);
        // Without storage permission, the first grid tile asks for it first. Granting it starts
        // the picker with request code 46.
        ShadowActivity.PermissionsRequest ask = shadowOf(lp).getLastRequestedPermission();
        lp.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(46, shadowOf(lp).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void anExtraPictureIsSetForChosenFriendsAndDeleted() throws Exception {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        // Write permission is already granted here, so tile 0 goes straight to the picker.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // BELA is the only friend, so row 0 of the friend chooser is BELA.
        app.getSharedPreferences("loginDetail", 0).edit().putString("yourStringName", BELA + ",").commit();
        app.getSharedPreferences(BELA + "info", 0).edit().putString("name", "Bela").commit();
        Activity lp = host.start(new Intent(app, LP.class).putExtra("userid", ME));
        File picked = new File(app.getFilesDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(60, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Rows.tap((RecyclerView) lp.findViewById(R.id.card_recycler_view), 0);
        shadowOf(lp).receiveResult(shadowOf(lp).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Activity ps = host.rest();
        button(ps.getWindow().getDecorView(), "Save").performClick();
        Activity vf = host.rest();
        // Saving leads to a friend chooser marked select_4dp. Menu item 3 confirms the chosen
        // friends and returns to LP.
        assertEquals("select_4dp", vf.getIntent().getStringExtra("subject"));
        Rows.tap((RecyclerView) vf.findViewById(R.id.my_recycler_view), 0);
        shadowOf(vf).clickMenuItem(3);
        assertTrue(host.rest() instanceof LP);

        // The extra picture is stored under multiple_dp with the chosen friend under it. BELA's
        // u_dp entry for ME points to a file named after its key.
        DataSnapshot extra = Db.read("users/" + ME + "/multiple_dp").getChildren().iterator().next();
        assertNotNull(extra.child(BELA).getValue());
        String url = (String) Db.value("users/" + BELA + "/for_myself/u_dp/" + ME);
        assertTrue(url, url.contains(extra.getKey() + ".jpg"));

        // LP is reopened so its grid shows the saved extra picture as tile 1.
        lp = host.start(new Intent(app, LP.class).putExtra("userid", ME));
        Rows.tap((RecyclerView) lp.findViewById(R.id.card_recycler_view), 1);
        vf = host.rest();
        assertEquals(extra.getKey(), vf.getIntent().getStringExtra("urls"));
        // The chooser opens with the picture's key in urls, and menu item 4 with a confirmation
        // deletes the entry.
        shadowOf(vf).clickMenuItem(4);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.rest() instanceof LP);
        assertNull(Db.value("users/" + ME + "/multiple_dp/" + extra.getKey()));
    }

    /** A tile bound again to a row without a picture before its picture came keeps its own icon. */
    @Test
    public void aReboundTileKeepsItsIconWhenTheEarlierPictureComes() throws Exception {
        File photo = new File(app.getFilesDir(), "dp.png");
        try (FileOutputStream out = new FileOutputStream(photo)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        app.getSharedPreferences(BELA + "info", 0).edit().putString("photo", photo.getPath()).commit();
        // Each case makes a two-row grid in which only row 1 has a picture. The "multiple" case
        // gives the file path directly, while "friendlist" uses BELA's photo in preferences and ME
        // has none.
        String[][] rows = {{"multiple", "", photo.getPath()}, {"friendlist", ME, BELA}};
        for (String[] r : rows) {
            com.pridalin.CV.Sticker grid = new com.pridalin.CV.Sticker(r[0], app, new java.util.ArrayList<>(java.util.Arrays.asList(r[1], r[2])));
            RecyclerView.ViewHolder tile = grid.onCreateViewHolder(new android.widget.FrameLayout(app), 0);
            RecyclerView.ViewHolder other = grid.onCreateViewHolder(new android.widget.FrameLayout(app), 0);
            // tile is bound to the picture row and then rebound to row 0 before the image can
            // arrive.
            grid.onBindViewHolder((com.pridalin.CV.Sticker.ViewHolder) tile, 1);
            grid.onBindViewHolder((com.pridalin.CV.Sticker.ViewHolder) tile, 0);
            grid.onBindViewHolder((com.pridalin.CV.Sticker.ViewHolder) other, 1);
            // Waiting until other shows the loaded image ensures the earlier load for tile has
            // also had time to land.
            assertTrue(Host.until(() -> ((ImageView) other.itemView.findViewById(R.id.img)).getDrawable() instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable));
            // tile must still show its own icon, not the picture meant for row 1.
            assertTrue(r[0], !(((ImageView) tile.itemView.findViewById(R.id.img)).getDrawable() instanceof android.support.v4.graphics.drawable.RoundedBitmapDrawable));
        }
    }

    /** The view showing this text, as a finger finds it. */
    private static View button(View v, String text) {
        // contentEquals compares the characters, so styled text still matches. The depth-first
        // search returns the first view found.
        if (v instanceof TextView && text.contentEquals(((TextView) v).getText())) {
            return v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View found = button(((ViewGroup) v).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void morePicturesStopListeningOnceLeft() {
        // BELA's extra picture list holds the single URL PIC.
        Db.write("users/" + BELA + "/dp_list", PIC);
        Activity pictures = host.start(new Intent(app, SI.class).putExtra("subject", "moreImage").putExtra("userid", BELA));
        assertEquals(1, ((RecyclerView) pictures.findViewById(R.id.card_recycler_view)).getAdapter().getItemCount());
        pictures.finish();
        host.rest();
        int toasts = ShadowToast.shownToastCount();
        // A change made after the screen closed must cause no toast and leave the cached moreImage
        // at PIC, which shows the listener was removed.
        Db.write("users/" + BELA + "/dp_list", "");
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertEquals(PIC, app.getSharedPreferences(BELA + "info", 0).getString("moreImage", ""));
    }
}
