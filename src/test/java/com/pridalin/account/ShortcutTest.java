/*
 * Starts TC with different id extras and checks where each one leads for a signed-in user. A
 * number opens that chat. .IE asks for an image and then opens the editor with it. .BKS leads to
 * EV until contactPassword is set, and to BKS after that. .IL with hidden photos on asks for a
 * password.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalin.BKS;
import com.pridalin.Db;
import com.pridalin.EV;
import com.pridalin.Host;
import com.pridalin.IE;
import com.pridalin.MessageActivity;
import com.pridalin.R;
import com.pridalin.Rows;
import com.pridalin.TC;
import com.pridalin.CV.SM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class ShortcutTest {

    private static final String ME = "+1700000000111111";

    private final Host host = new Host();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
    }

    /**
     * Starts TC on the class's shared Host with id as its only extra and returns what host.start
     * yields.
     */
    private Activity shortcut(String id) {
        return host.start(new Intent(app, TC.class).putExtra("id", id));
    }

    @Test
    public void anIdWithDigitsOpensThatChat() {
        // The contact's for_others record is written to Db before the shortcut opens a chat on
        // that number.
        Map<String, Object> bela = new HashMap<>();
        bela.put("name", "Bela");
        bela.put("online", "0");
        bela.put("event", "0");
        bela.put("sender", "");
        Db.write("users/+1700000000456789/for_others", bela);
        Activity chat = shortcut("+1700000000456789");
        assertTrue(chat instanceof MessageActivity);
        assertEquals("+1700000000456789", chat.getIntent().getStringExtra("id"));
        assertEquals("7", chat.getIntent().getStringExtra("tabNo"));
    }

    @Test
    public void imageEditorPicksAnImageAndOpensIt() throws Exception {
        Activity tc = shortcut(".IE");
        // peek leaves the pick request in the queue, so receiveResult can answer that same intent.
        Intent pick = shadowOf(tc).peekNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        File picture = new File(app.getFilesDir(), "beach.jpg");
        // An empty file is enough, because the assert compares only the path the editor receives.
        new FileOutputStream(picture).close();

        shadowOf(tc).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
        Activity editor = host.rest();

        assertTrue(editor instanceof IE);
        assertEquals(picture.getPath(), editor.getIntent().getStringExtra("imageName"));
        assertEquals("editpic", editor.getIntent().getStringExtra("subject"));
    }

    @Test
    public void backupOpensOnceItsPasswordIsSet() {
        Db.write("users/" + ME + "/Contacts/+447700900456", "Bela");
        Activity ev = shortcut(".BKS");
        assertTrue(ev instanceof EV);
        assertEquals("backup", ev.getIntent().getStringExtra("sub"));

        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("contactPassword", "x").commit();
        // Once contactPassword is set, the same id must reach BKS. A new Host starts it apart from
        // the one still showing EV.
        Activity bks = new Host().start(new Intent(app, TC.class).putExtra("id", ".BKS"));
        assertTrue(bks instanceof BKS);
        // Choosing the negative button on the row's dialog must start an intent with a tel: URI
        // for the number stored under the Contacts path.
        Rows.tap((RecyclerView) bks.findViewById(R.id.my_recycler_view), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("tel:+447700900456", shadowOf(bks).getNextStartedActivity().getDataString());
    }

    @Test
    public void hiddenPhotosAskTheirPassword() throws Exception {
        SM session = new SM(app);
        // Folder and file names are SM.md5 hashes: first of the user number, then of
        // PridalinHidden, then a file named by the hash of password that holds the hash of 1234.
        File folder = new File(session.fileCheckor() + "/Pridalin/" + session.md5(ME) + "/" + session.md5("PridalinHidden"));
        folder.mkdirs();
        FileOutputStream out = new FileOutputStream(new File(folder, session.md5("password")));
        out.write(session.md5("1234").getBytes("UTF-8"));
        out.close();
        // With hidePhotos on in settings, .IL must ask for a password before anything else.
        app.getSharedPreferences("settings", Context.MODE_PRIVATE).edit().putString("hidePhotos", "on").commit();

        shortcut(".IL");
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Enter your password", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        // Views.find with "" takes the first EditText in the dialog. Typing 4321 differs from the
        // stored 1234, so the wrong password toast is expected.
        Views.find(ask.getWindow().getDecorView(), EditText.class, "").setText("4321");
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.rest();
        assertEquals("wrong password", ShadowToast.getTextOfLatestToast());
    }
}
