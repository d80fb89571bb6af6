/*
 * Drives the chat's attachment paths end to end under Robolectric. Each test opens MessageActivity
 * for one user, walks the picker screens by clicking real views and feeding activity results, then
 * checks the queued wire message, the peer's stored rows, and what the peer's chat opens on a tap.
 * services() plays the part of Android running started services, and peerStarts() switches to the
 * other user and restarts the app. The order matters: uploads reach the queue only after
 * services(), and the peer holds rows only after peerStarts().
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.webkit.WebView;

import com.pridalin.CV.MI;
import com.pridalin.Service.DownloadService;
import com.pridalin.Service.ForegroundService;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import java.io.File;
import java.io.FileOutputStream;

/** Attachments sent in a one-to-one chat, from the picker to the peer's row. */
@org.robolectric.annotation.GraphicsMode(org.robolectric.annotation.GraphicsMode.Mode.NATIVE)
@RunWith(RobolectricTestRunner.class)
public class AttachTest {
    /**
     * Taken from ChatTest so that the ChatTest.queued and ChatTest.row lookups use the same two
     * user ids.
     */
    static final String ME = ChatTest.ME;
    static final String FRIEND = ChatTest.FRIEND;

    final Host host = new Host();
    final Context app = RuntimeEnvironment.getApplication();

    /**
     * Every test starts with both users present and ME signed in. A test that needs the receiving
     * side switches over with peerStarts.
     */
    @Before
    public void signedIn() {
        ChatTest.twoUsers();
        ChatTest.signIn(ME, "Asha");
    }

    MessageActivity chat(String with) {
        // Opens the chat with the given user and returns the screen Host started, cast to
        // MessageActivity.
        return (MessageActivity) host.start(new Intent(app, MessageActivity.class).putExtra("id", with).putExtra("tabNo", "3"));
    }

    /** Runs the services the app started, as Android would. */
    static void services() {
        Intent started;
        // The queue is read until it is empty, so a service started by another service during this
        // loop is run too.
        while ((started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
            try {
                // The service class comes from the intent's component name. An unknown class is a
                // test setup error and fails at once.
                Class<? extends android.app.Service> cls = Class.forName(started.getComponent().getClassName()).asSubclass(android.app.Service.class);
                // Creates the service and delivers one start command, with flags 0 and start id 1.
                Robolectric.buildService(cls, started).create().startCommand(0, 1);
            } catch (ClassNotFoundException e) {
                throw new IllegalStateException(e);
            }
        }
        // Idling the main looper afterwards runs any callbacks and posted work the services left
        // behind.
        shadowOf(android.os.Looper.getMainLooper()).idle();
    }

    static File picture(String name) throws Exception {
        // Places the file under the shadowed external storage. The name may include folders, which
        // are created as needed.
        File file = new File(Environment.getExternalStorageDirectory(), name);
        file.getParentFile().mkdirs();
        FileOutputStream out = new FileOutputStream(file);
        // Writes a real 40 x 30 JPEG, so any code that decodes or compresses the file sees valid
        // data. Callers use it for any file that needs real bytes, whatever its extension.
        android.graphics.Bitmap.createBitmap(40, 30, android.graphics.Bitmap.Config.ARGB_8888).compress(android.graphics.Bitmap.CompressFormat.JPEG, 90, out);
        out.close();
        return file;
    }

    /** The peer's phone takes in what is queued for it. */
    void peerStarts() {
        // Closes the sender's top screen and lets pending work settle before the session changes.
        host.top().finish();
        host.rest();
        ChatTest.signIn(FRIEND, "Bela");
        // Runs the app's start-up again, now with FRIEND signed in.
        AppController.getInstance().StartApp();
        host.rest();
    }

    @Test
    public void aGalleryImageIsUploadedDeliveredDownloadedAndOpened() throws Exception {
        // The picture's path is handed to Gallery.install before the chat opens.
        Gallery.install(picture("DCIM/beach.jpg").getPath());
        MessageActivity chat = chat(FRIEND);
        chat.findViewById(R.id.camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.gallery_attach).performClick();
        SI si = (SI) host.rest();
        Rows.tap((RecyclerView) si.findViewById(R.id.card_recycler_view), 0);
        // Confirms the pick through the menu item with id 2.
        shadowOf(si).clickMenuItem(2);
        MI mi = (MI) host.rest();
        mi.findViewById(R.id.mi_send).performClick();
        host.rest();
        // The upload and the queued message exist only after the started services have run.
        services();

        // The first message queued from ME to FRIEND: its subject, a path under ME/Image/, and a
        // non-empty bmpstring.
        JSONObject wire = ChatTest.queued(FRIEND, ME, 0);
        assertEquals("Image", wire.getString("subject"));
        assertTrue(wire.getString("complete_mess").startsWith(ME + "/Image/"));
        assertTrue(wire.getString("bmpstring").length() > 0);

        peerStarts();
        services();
        // Index 4 of a row is used as a local file path. The file's existence shows the download
        // ran on the peer's side.
        String[] path = ChatTest.row(app, ME, 4);
        assertEquals("Image", ChatTest.row(app, ME, 1)[0]);
        assertTrue(new File(path[0]).exists());
        MessageActivity theirs = chat(ME);
        RecyclerView list = theirs.findViewById(R.id.recycler_view);
        Rows.text(list, 0);
        // The date label starts with "Today " because the message was sent during this run.
        assertTrue(((android.widget.TextView) list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.dates)).getText().toString().startsWith("Today "));
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgicon).performClick();
        assertTrue(host.rest() instanceof MI);
    }

    @Test
    public void aGreetingCardMadeInPcIsSentAndShownInThePeersChat() throws Exception {
        File photo = picture("DCIM/card.jpg");
        MessageActivity chat = chat(FRIEND);
        // Position 7 of the chat's card_recycler_view opens PC.
        Rows.tap((RecyclerView) chat.findViewById(R.id.card_recycler_view), 7);
        PC pc = (PC) host.rest();
        pc.findViewById(R.id.Add_im).performClick();
        // Answers the activity launched by Add_im with the photo's file URI as the result data.
        shadowOf(pc).receiveResult(shadowOf(pc).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(photo)));
        ((android.widget.EditText) pc.findViewById(R.id.editText)).setText("Happy birthday");
        ((android.widget.EditText) pc.findViewById(R.id.desc)).setText("From Asha");
        // press finds buttons by their visible text, so a renamed label breaks this lookup.
        press(pc, "Font");
        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);
        press(pc, "Send card");
        host.rest();

        // The sender's own rows with FRIEND already hold the card before any service runs: subject
        // "post_card", text containing the title, and a non-empty path.
        assertEquals("post_card", ChatTest.row(app, FRIEND, 1)[0]);
        assertTrue(ChatTest.row(app, FRIEND, 0)[0].contains("Happy birthday"));
        assertTrue(ChatTest.row(app, FRIEND, 4)[0].length() > 0);
        shownCard(chat(FRIEND).findViewById(R.id.recycler_view));

        services();
        peerStarts();
        services();
        assertEquals("post_card", ChatTest.row(app, ME, 1)[0]);
        assertTrue(new File(ChatTest.row(app, ME, 4)[0]).exists());
        RecyclerView list = chat(ME).findViewById(R.id.recycler_view);
        android.widget.ImageView card = list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgicon);
        // On the peer's side, the card's row icon holds a decoded bitmap, not only a stored path.
        assertTrue(((android.graphics.drawable.BitmapDrawable) card.getDrawable()).getBitmap() != null);
        shownCard(list);
    }

    /** Taps the card row: its dialog shows the picture, the title in the picked font and the text. */
    void shownCard(RecyclerView list) {
        Rows.text(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgicon).performClick();
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.TextView title = dialog.findViewById(R.id.card_title);
        assertEquals("Happy birthday", title.getText().toString());
        // A typeface other than the default shows that the font chosen in the dialog reached the
        // receiving side.
        assertTrue(title.getTypeface() != null && title.getTypeface() != android.graphics.Typeface.DEFAULT);
        assertEquals("From Asha", ((android.widget.TextView) dialog.findViewById(R.id.card_text)).getText().toString());
        // The picture loads asynchronously, so the test polls until the ImageView has a drawable.
        assertTrue(Host.until(() -> ((android.widget.ImageView) dialog.findViewById(R.id.card_image)).getDrawable() != null));
    }

    static void press(Activity screen, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches case-insensitive substrings. found.get(0) throws when
        // nothing matches, which fails the test.
        screen.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }

    @Test
    public void aCardWithoutAPictureIsNotSent() throws Exception {
        // No picture is added here, so only the two text fields are filled.
        Rows.tap((RecyclerView) chat(FRIEND).findViewById(R.id.card_recycler_view), 7);
        PC pc = (PC) host.rest();
        ((android.widget.EditText) pc.findViewById(R.id.editText)).setText("Happy birthday");
        ((android.widget.EditText) pc.findViewById(R.id.desc)).setText("From Asha");
        press(pc, "Send card");
        // The send is refused with this exact toast, and the card screen stays open.
        assertEquals("All fields are required..", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertTrue(!pc.isFinishing());
    }

    void attach(MessageActivity chat, int item) {
        // The camera button opens the attachment chooser dialog; item is the id of the entry to
        // click in it.
        chat.findViewById(R.id.camera).performClick();
        ShadowDialog.getLatestDialog().findViewById(item).performClick();
    }

    void picked(MessageActivity chat, android.net.Uri uri) {
        // getNextStartedActivity also consumes the intent it returns, so each pick answers the
        // latest launch exactly once.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(uri));
        host.rest();
    }

    @Test
    public void aContactAnAudioFileAndALocationArriveAsTheirOwnRows() throws Exception {
        // The contact, the gallery item and a GPS fix at 51.5, -0.12 are all set up before the
        // chat opens.
        Contacts.install(new String[]{"Cara", "+447700900777"});
        Gallery.install(picture("Music/song.mp3").getPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        android.location.LocationManager gps = (android.location.LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(gps).setProviderEnabled(android.location.LocationManager.GPS_PROVIDER, true);
        android.location.Location here = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
        here.setLatitude(51.5);
        here.setLongitude(-0.12);
        here.setTime(System.currentTimeMillis());
        shadowOf(gps).setLastKnownLocation(android.location.LocationManager.GPS_PROVIDER, here);

        MessageActivity chat = chat(FRIEND);
        attach(chat, R.id.contact_attach);
        picked(chat, android.net.Uri.parse("content://com.android.contacts/data/phones/1"));
        attach(chat, R.id.audio_attach);
        picked(chat, android.net.Uri.parse("content://media/external/audio/media/0"));
        attach(chat, R.id.location);
        host.rest().findViewById(R.id.loc_send).performClick();
        host.rest();
        services();
        peerStarts();
        services();

        // The three attachments arrive as three rows, in the order they were sent; index 1 holds
        // each row's subject.
        assertEquals(java.util.Arrays.asList("Contact", "Audio", "Location"), java.util.Arrays.asList(ChatTest.row(app, ME, 1)));
        // A contact is stored as name and number joined by a backquote; the location row at index
        // 2 uses the same separator for latitude and longitude.
        assertEquals("Cara`+447700900777", ChatTest.row(app, ME, 0)[0]);
        assertTrue(new File(ChatTest.row(app, ME, 4)[1]).exists());
        assertEquals("51.5`-0.12", ChatTest.row(app, ME, 0)[2]);
        android.content.pm.ResolveInfo maps = new android.content.pm.ResolveInfo();
        maps.activityInfo = new android.content.pm.ActivityInfo();
        maps.activityInfo.packageName = "com.google.android.apps.maps";
        maps.activityInfo.name = "Maps";
        // Registers a handler for the map intent, so it resolves in the shadow package manager
        // when the location row is tapped.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("geo:51.5,-0.12")).setPackage(maps.activityInfo.packageName), maps);
        MessageActivity theirs = chat(ME);
        RecyclerView list = theirs.findViewById(R.id.recycler_view);
        Rows.text(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgicon).performClick();
        // Tapping the contact row starts an insert-or-edit contact intent.
        assertEquals(Intent.ACTION_INSERT_OR_EDIT, shadowOf(theirs).getNextStartedActivity().getAction());
        list.findViewHolderForAdapterPosition(2).itemView.findViewById(R.id.imgicon).performClick();
        // Tapping the location row opens a geo URI built from the stored coordinates.
        assertEquals("geo:51.5,-0.12", shadowOf(theirs).getNextStartedActivity().getDataString());
    }

    static RecyclerView stickers(MessageActivity chat, int tab) {
        ((android.support.v4.view.ViewPager) chat.findViewById(R.id.pager)).setCurrentItem(tab);
        // Idling lets the pager create the selected tab's fragment before its view is searched.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        for (android.support.v4.app.Fragment f : chat.getSupportFragmentManager().getFragments()) {
            // Tabs are told apart by their "tab" argument, not by their order in the fragment
            // manager.
            if (f.getArguments() != null && f.getArguments().getInt("tab", -1) == tab) {
                return f.getView().findViewById(R.id.card_recycler_view);
            }
        }
        throw new AssertionError("no tab " + tab);
    }

    @Test
    public void aStickerFromTheSheetIsSentAndKeptAmongTheRecent() throws Exception {
        MessageActivity chat = chat(FRIEND);
        chat.findViewById(R.id.more).performClick();
        host.rest();
        Rows.tap(stickers(chat, 1), 2);
        host.rest();

        String sticker = ChatTest.queued(FRIEND, ME, 0).getString("complete_mess");
        assertEquals("Sticker", ChatTest.queued(FRIEND, ME, 0).getString("subject"));
        assertTrue(sticker.contains("sticker3.png"));
        // The sent sticker is appended to "stickerList" with a trailing comma.
        assertEquals(sticker + ",", app.getSharedPreferences("settings", Context.MODE_PRIVATE).getString("stickerList", ""));
        // The sheet is closed and opened again, so tab 0 is rebuilt from "stickerList" and now
        // lists one item.
        chat.findViewById(R.id.more).performClick();
        chat.findViewById(R.id.more).performClick();
        host.rest();
        assertEquals(1, stickers(chat, 0).getAdapter().getItemCount());
    }

    @Test
    public void aCameraShotAndPickedFilesAreUploadedAndSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "Camera";
        // A camera app is registered so that ACTION_IMAGE_CAPTURE resolves and the camera entry
        // can launch it.
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
        new File(dcim, "Camera").mkdirs();
        // Points external storage at DCIM's parent, so the public DCIM folder and
        // getExternalStorageDirectory share one root.
        org.robolectric.shadows.ShadowEnvironment.setExternalStorageDirectory(dcim.getParentFile().toPath()); // one storage, as on a phone
        // Three test files: one with no extension, a small PDF, and 64 bytes named as an mp3.
        File notes = new File(Environment.getExternalStorageDirectory(), "minutes");
        java.nio.file.Files.write(notes.toPath(), "minutes".getBytes());
        File report = new File(Environment.getExternalStorageDirectory(), "report.pdf");
        java.nio.file.Files.write(report.toPath(), "%PDF-1.4".getBytes());
        File memo = new File(Environment.getExternalStorageDirectory(), "memo.mp3");
        java.nio.file.Files.write(memo.toPath(), new byte[64]);

        MessageActivity chat = chat(FRIEND);
        attach(chat, R.id.attach_cam);
        // The camera answers with a 64 x 48 bitmap in the "data" extra instead of a file.
        shadowOf(chat).receiveResult(shadowOf(chat).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("data", android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888)));
        host.rest();
        attach(chat, R.id.file_attach);
        picked(chat, android.net.Uri.fromFile(notes));
        attach(chat, R.id.file_attach);
        picked(chat, android.net.Uri.fromFile(report));
        attach(chat, R.id.file_attach);
        picked(chat, android.support.v4.content.FileProvider.getUriForFile(app, "com.pridalin.provider", notes));
        attach(chat, R.id.audio_attach);
        picked(chat, android.support.v4.content.FileProvider.getUriForFile(app, "com.pridalin.provider", memo));
        services();

        assertEquals("Image", ChatTest.queued(FRIEND, ME, 0).getString("subject"));
        assertEquals("File", ChatTest.queued(FRIEND, ME, 1).getString("subject"));
        assertEquals(ME + "/File/minutes", ChatTest.queued(FRIEND, ME, 1).getString("complete_mess"));
        assertEquals(ME + "/File/report.pdf", ChatTest.queued(FRIEND, ME, 2).getString("complete_mess"));
        assertEquals(ME + "/File/minutes", ChatTest.queued(FRIEND, ME, 3).getString("complete_mess"));
        assertEquals(ME + "/Audio/memo.mp3", ChatTest.queued(FRIEND, ME, 4).getString("complete_mess"));

        // Bela downloads by tap: the report first, then the minutes, which then open
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("auto", "on").commit();
        peerStarts();
        RecyclerView list = chat(ME).findViewById(R.id.recycler_view);
        // Positions follow the send order: the camera image is 0, the minutes 1 and the report 2.
        // Tapping the minutes twice downloads them first and then opens them.
        for (int row : new int[]{2, 1, 1}) {
            Rows.text(list, 0);
            list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.imgicon).performClick();
            services();
        }
        Intent open = shadowOf(host.top()).getNextStartedActivity();
        assertTrue(open.getData().toString(), open.getData().toString().matches("content://.*/minutes"));
        // The file is opened with only the read grant flag set, and no other flags.
        assertEquals(Intent.FLAG_GRANT_READ_URI_PERMISSION, open.getFlags());
    }

    /** The web image search itself needs the search site; the image it returns is what is sent. */
    @Test
    public void anImageFoundBySearchArrivesAsAPhotosRow() throws Exception {
        MessageActivity chat = chat(FRIEND);
        attach(chat, R.id.imageSearch);
        SI search = (SI) host.rest();
        // The search screen's result carries the image URL in "imageName".
        search.setResult(Activity.RESULT_OK, new Intent().putExtra("imageName", "http://127.0.0.1:9/cat.jpg"));
        search.finish();
        host.rest();
        peerStarts();

        // The URL itself is what the peer stores, in a row with subject "Photos".
        assertEquals("Photos", ChatTest.row(app, ME, 1)[0]);
        assertEquals("http://127.0.0.1:9/cat.jpg", ChatTest.row(app, ME, 0)[0]);
    }

    /** The search site's page: a result picture, opened, is tapped and saved. */
    @Test
    public void aSavedSearchImageGoesIntoTheDownloadFolder() {
        SI search = (SI) host.start(new Intent(app, SI.class).putExtra("subject", "lsearch").putExtra("userid", FRIEND));
        ((android.widget.EditText) search.findViewById(R.id.text)).setText("cat");
        search.sendMessage(null);
        WebView web = search.findViewById(R.id.webView1);
        // The WebViewClient is driven directly, as the WebView would during a page load.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://www.google.co.in/search?q=cat&tbm=isch#imgrc=x1");
        shadowOf(web).getWebViewClient().onPageStarted(web, web.getUrl(), null);
        // The hit-test result makes the touch-up land on an image URL; item 1 of the dialog that
        // follows saves it.
        shadowOf(web).setHitTestResult(ShadowWebView.createHitTestResult(WebView.HitTestResult.IMAGE_TYPE, "http://127.0.0.1:9/cat.jpg"));
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 1);

        Cursor queued = ((DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE)).query(new DownloadManager.Query());
        assertTrue(queued.moveToFirst());
        // The DownloadManager entry targets Pridalin/Download/cat.jpg under external storage.
        assertEquals(new File(Environment.getExternalStorageDirectory(), "Pridalin/Download/cat.jpg").getPath(),
                Uri.parse(queued.getString(queued.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))).getPath());
    }

    @Test
    public void aPickedVideoIsTrimmedAndSent() throws Exception {
        File video = new File(Environment.getExternalStorageDirectory(), "Movies/v.mp4");
        video.getParentFile().mkdirs();
        // Needs ffmpeg on the test host's path to make a 1-second 64 x 48 clip at 5 frames per
        // second.
        Process make = new ProcessBuilder("ffmpeg", "-y", "-f", "lavfi", "-i", "testsrc=duration=1:size=64x48:rate=5",
                "-pix_fmt", "yuv420p", video.getPath()).redirectErrorStream(true).start();
        // Reading all output before waitFor keeps the process from blocking on a full pipe.
        make.getInputStream().readAllBytes();
        make.waitFor();
        Gallery.install(video.getPath());
        MessageActivity chat = chat(FRIEND);
        attach(chat, R.id.video_attach);
        picked(chat, android.net.Uri.parse("content://media/external/video/media/0"));
        Activity trimmer = host.top();
        trimmer.findViewById(R.id.trim_save).performClick();
        // Saving finishes the trimmer screen asynchronously, so the test polls until it is
        // finishing.
        assertTrue(Host.until(trimmer::isFinishing));
        String trimmed = shadowOf(trimmer).getResultIntent().getStringExtra("myFilename");
        // Robolectric has no video decoder: the trimmed file's size, length and middle frame stand in for it
        org.robolectric.shadows.util.DataSource source = org.robolectric.shadows.util.DataSource.toDataSource(trimmed);
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH, "64");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT, "48");
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addMetadata(source, android.media.MediaMetadataRetriever.METADATA_KEY_DURATION, "1000");
        // The frame at 500000 microseconds is 0.5 s, the middle of the 1000 ms duration set just
        // above.
        org.robolectric.shadows.ShadowMediaMetadataRetriever.addFrame(source, 500000, android.graphics.Bitmap.createBitmap(64, 48, android.graphics.Bitmap.Config.ARGB_8888));
        host.rest();
        services();

        assertEquals("Video", ChatTest.queued(FRIEND, ME, 0).getString("subject"));
        peerStarts();
        services();
        assertEquals("Video", ChatTest.row(app, ME, 1)[0]);
        assertTrue(new File(ChatTest.row(app, ME, 4)[0]).exists());
        MessageActivity theirs = chat(ME);
        RecyclerView list = theirs.findViewById(R.id.recycler_view);
        Rows.text(list, 0);
        list.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgicon).performClick();
        Intent play = shadowOf(theirs).getNextStartedActivity();
        // On the peer's side, tapping the video row plays it through a content URI typed
        // video/mp4.
        assertEquals("video/mp4", play.getType());
        assertEquals("content", play.getData().getScheme());
    }

    static android.widget.ImageView mic(android.view.View v) {
        // Depth-first search for the first ImageView whose drawable came from R.drawable.mic; null
        // when there is none.
        if (v instanceof android.widget.ImageView && ((android.widget.ImageView) v).getDrawable() != null
                && shadowOf(((android.widget.ImageView) v).getDrawable()).getCreatedFromResId() == R.drawable.mic) {
            return (android.widget.ImageView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                android.widget.ImageView found = mic(((android.view.ViewGroup) v).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void aRecordingMadeByHoldingTheMicIsSent() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO);
        MessageActivity chat = chat(FRIEND);
        chat.findViewById(R.id.records).performClick();
        android.support.v7.app.AlertDialog dialog = (android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog();
        android.widget.ImageView mic = mic(dialog.getWindow().getDecorView());
        long t = android.os.SystemClock.uptimeMillis();
        // The mic is held for 900 ms: the press at t and the release at t + 900.
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 5, 5, 0));
        mic.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 900, android.view.MotionEvent.ACTION_UP, 5, 5, 0));
        java.nio.file.Files.write(new File(chat.outputFile).toPath(), new byte[64]); // the host has no microphone
        dialog.getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.rest();
        services();

        assertEquals("Audio", ChatTest.queued(FRIEND, ME, 0).getString("subject"));
        // The queued path ends with the name of the file the chat recorded to.
        assertTrue(ChatTest.queued(FRIEND, ME, 0).getString("complete_mess").endsWith(new File(chat.outputFile).getName()));
    }
}
