/*
 * Drives the hidden-files screens end to end under Robolectric, through Host, which starts each
 * activity the app launches and returns the one on top after rest(). The first test sets a PIN,
 * enters it, creates a folder, hides an image and a video through the folder's menu, then views,
 * deletes and unhides them, checking the bytes under external storage at each step. The second
 * test checks that the PIN dialog also submits on the keyboard's Done action. The helpers share
 * the fields app and host and work on the vault's hf_recycler_view.
 */
package com.pridalin.HF;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.support.design.widget.NavigationView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.pridalin.CV.SM;
import com.pridalin.Host;
import com.pridalin.Popup;
import com.pridalin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class VaultTest {
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * A fresh Host per test instance, so its activity stack starts empty in each test.
     */
    private final Host host = new Host();

    @Test
    public void hidingViewingDeletingAndUnhidingFiles() throws Exception {
        // The vault reads and writes under external storage (.HiddenFiles, Decrypted), so both
        // storage permissions are granted before anything launches.
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        new SM(app).createLoginSession("Asha", "+1000000001", "+91", "", "Hi", "0", "9000000001", "laugh");
        Activity sa = host.launch();
        ((NavigationView) sa.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.nav_hide, 0);
        // rest() starts the activity the menu item launched and returns it as the top of the
        // stack; on this first visit it shows a dialog for choosing the PIN.
        Activity pin = host.rest();

        Dialog set = ShadowDialog.getLatestDialog();
        ((EditText) set.findViewById(R.id.enter1)).setText("2580");
        ((EditText) set.findViewById(R.id.enter2)).setText("2581");
        // 2580 and 2581 differ, so the toast below is expected and the dialog stays open.
        set.findViewById(R.id.pin_ok).performClick();
        assertEquals("Passwords don't match", ShadowToast.getTextOfLatestToast());
        ((EditText) set.findViewById(R.id.enter1)).setText("2580");
        ((EditText) set.findViewById(R.id.enter2)).setText("2580");
        set.findViewById(R.id.pin_ok).performClick();
        // Matching entries close the dialog; the PIN is then 2580.
        assertFalse(set.isShowing());
        // Tapping the keypad digits 2, 5, 8 and 0 enters the PIN just set, which lets rest() reach
        // the vault.
        for (int key : new int[]{R.id.btn_2, R.id.btn_5, R.id.btn_8, R.id.btn_0}) {
            pin.findViewById(key).performClick();
        }
        Activity vault = host.rest();
        assertTrue(vault instanceof HF_MAinActivity);

        vault.findViewById(R.id.hf_add_folder).performClick();
        Activity add = host.rest();
        ((EditText) add.findViewById(R.id.et_directory_name)).setText("Trip");
        add.findViewById(R.id.btn_create_directory).performClick();
        // rest() removes the finished folder-creation screen from the stack and returns what is on
        // top; row 0 showing "Trip" confirms it is the vault again.
        vault = host.rest();
        RecyclerView rows = vault.findViewById(R.id.hf_recycler_view);
        assertEquals("Trip", ((TextView) row(rows, 0).findViewById(R.id.tv_file_name)).getText().toString());

        byte[] image = png();
        // These bytes are never played, only stored and counted, so they need not be a real video.
        byte[] video = "not really a video".getBytes();
        hide(vault, R.id.import_image, file("cat.png", image));
        // Only one file is hidden so far, so listFiles()[0] is its item folder, and "contents"
        // holds its stored bytes.
        File item = new File(new File(Environment.getExternalStorageDirectory(), ".HiddenFiles/Trip").listFiles()[0], "contents");
        // The stored bytes must differ from the picked image.
        assertFalse(java.util.Arrays.equals(image, Files.readAllBytes(item.toPath())));
        // hide() needs row 0 to show the folder's menu button, so the list is taken back to its
        // folders before the second file is hidden.
        vault.onBackPressed();
        hide(vault, R.id.import_video, file("clip.mp4", video));
        // The same list now holds two entries, one per hidden file.
        assertEquals(2, rows.getAdapter().getItemCount());

        row(rows, 0).findViewById(R.id.iv_file_thumbnail).performClick();
        Activity viewer = host.rest();
        File shown = new File(viewer.getFilesDir(), ".temp_hidefiles/cat.png");
        // The viewer writes its copy in the background; polling until the copy reaches the image's
        // full length avoids reading a partial file.
        assertTrue(Host.until(() -> shown.length() == image.length));
        // The copy matches the original byte for byte, so the stored contents turn back into the
        // exact image.
        assertArrayEquals(image, Files.readAllBytes(shown.toPath()));
        assertEquals(View.VISIBLE, viewer.findViewById(R.id.full_screen_image).getVisibility());

        viewer.onBackPressed();
        host.rest();
        // Row 1 is the second file hidden, clip.mp4.
        row(rows, 1).findViewById(R.id.iv_file_thumbnail).performClick();
        viewer = host.rest();
        fab(viewer, R.id.delete_full);
        // The item's grandparent is the Trip folder; after deleting the video, one item folder
        // (the image's) remains.
        assertEquals(1, item.getParentFile().getParentFile().listFiles().length);

        // An item without its thumbnail still lists; an unhide that can't write keeps the item.
        new File(item.getParentFile(), "thumbnail.txt").delete();
        File decrypted = new File(Environment.getExternalStorageDirectory(), "Decrypted");
        // The && needs delete() to succeed first, so Decrypted must already exist at this point
        // and be empty; a plain file then takes its place so the unhide cannot write into it.
        assertTrue(decrypted.delete() && decrypted.createNewFile());
        fab(firstFile(host.rest()), R.id.decrypt);
        assertTrue(Host.until(() -> "Could not unhide the file".equals(ShadowToast.getTextOfLatestToast())));
        // The failed unhide leaves the stored item in place; removing the blocking file lets the
        // retry succeed.
        assertTrue(item.exists() && decrypted.delete());
        fab(firstFile(host.rest()), R.id.decrypt);
        File out = new File(decrypted, "cat.png");
        assertTrue(Host.until(() -> !item.exists()));
        assertArrayEquals(image, Files.readAllBytes(out.toPath()));
        // The unhidden image left the Trip folder with no item folders.
        assertEquals(0, item.getParentFile().getParentFile().listFiles().length);
    }

    @Test
    public void thePinIsSetFromTheKeyboard() {
        // The "sub_pin" extra is set to "SA" here, and the PIN dialog is read straight after
        // start().
        host.start(new Intent(app, com.pridalin.HF.pin.Pin.class).putExtra("sub_pin", "SA"));
        Dialog set = ShadowDialog.getLatestDialog();
        ((EditText) set.findViewById(R.id.enter1)).setText("2580");
        EditText again = set.findViewById(R.id.enter2);
        again.setText("2580");
        again.onEditorAction(EditorInfo.IME_ACTION_NEXT);
        // IME_ACTION_NEXT on the second field leaves the dialog open; only IME_ACTION_DONE submits
        // it.
        assertTrue(set.isShowing());
        again.onEditorAction(EditorInfo.IME_ACTION_DONE);
        assertFalse(set.isShowing());
    }

    /** Picks a file for the first folder through its menu, as the file picker hands it back. */
    private void hide(Activity vault, int option, Uri picked) throws InterruptedException {
        RecyclerView rows = vault.findViewById(R.id.hf_recycler_view);
        row(rows, 0).findViewById(R.id.ib_menu).performClick();
        Popup.choose(option);
        // peek leaves the picker intent queued, so it can be used below as the request that the
        // result answers.
        Intent chooser = shadowOf(vault).peekNextStartedActivityForResult().intent;
        // Host pushes only intents that name a component, so this rest() takes the picker intent
        // off the queue while the vault stays on top.
        host.rest();
        // Hands the picked Uri back with RESULT_OK, as a picker returning a file would.
        shadowOf(vault).receiveResult(chooser, Activity.RESULT_OK, new Intent().setData(picked));
        // Hiding runs in the background; this waits up to 10 s for its toast.
        assertTrue(Host.until(() -> "File hidden".equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));
    }

    /** Opens the first folder's first file from the vault's folder list. */
    private Activity firstFile(Activity vault) {
        RecyclerView rows = vault.findViewById(R.id.hf_recycler_view);
        // Both taps go through the same RecyclerView, so opening the folder replaces its rows in
        // place and row 0 then becomes the first file.
        row(rows, 0).findViewById(R.id.iv_thumbnail).performClick();
        host.rest();
        row(rows, 0).findViewById(R.id.iv_file_thumbnail).performClick();
        return host.rest();
    }

    /** Opens the viewer's menu, picks the item and says Yes. */
    private void fab(Activity viewer, int itemId) {
        viewer.findViewById(R.id.fab).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the menu item, since no item view is
        // clicked.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(itemId));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the work posted after Yes, such as the delete or the start of the unhide.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static View row(RecyclerView rows, int position) {
        // Idling first lets pending adapter changes lay out; otherwise
        // findViewHolderForAdapterPosition can return null and the next call fails.
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(position).itemView;
    }

    /**
     * Writes the bytes into the cache directory and returns a file Uri for hide() to hand back as
     * the picked file.
     */
    private Uri file(String name, byte[] bytes) throws Exception {
        File f = new File(app.getCacheDir(), name);
        try (FileOutputStream out = new FileOutputStream(f)) {
            out.write(bytes);
        }
        return Uri.fromFile(f);
    }

    private static byte[] png() {
        Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.RED);
        java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bytes);
        return bytes.toByteArray();
    }
}
