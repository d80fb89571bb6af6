/*
 * Reaches the ES, GL and WI screens through TC, passing each screen's class name as the id extra.
 * ES must post a status to two Db paths, to the session and to a reopened editor. GL is seeded
 * with one group in preferences, and a tap on it must open that group's chat. WI runs with a
 * com.whatsapp package installed, and an invite must produce a matching share intent.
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
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.pridalin.Db;
import com.pridalin.ES;
import com.pridalin.GL;
import com.pridalin.Host;
import com.pridalin.MessageActivity;
import com.pridalin.R;
import com.pridalin.Rows;
import com.pridalin.TC;
import com.pridalin.CV.SM;
import com.pridalin.frag.WI;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Screens only the shortcut router starts, by class name. A screen it started that closes makes
 * the router end the app (System.exit), so these tests leave the screens open.
 */
@RunWith(RobolectricTestRunner.class)
public class ShortcutScreensTest {

    private static final String ME = "+1700000000111111";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
    }

    /**
     * Asserts that TC really reached the requested screen, so a wrong route fails here rather than
     * as a cast error later.
     */
    private Activity open(Host host, Class<?> screen) {
        Activity top = host.start(new Intent(app, TC.class).putExtra("id", screen.getName()));
        assertTrue(screen.isInstance(top));
        return top;
    }

    @Test
    public void statusIsPostedAndShownBack() {
        Activity es = open(new Host(), ES.class);
        ((EditText) es.findViewById(R.id.editText1)).setText("At the beach");

        // The post action is a menu item, so it is clicked through the activity shadow. Idling
        // then runs whatever the click posted to the main looper.
        shadowOf(es).clickMenuItem(R.id.post);
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("At the beach", Db.value("users/" + ME + "/for_others/status"));
        assertEquals("At the beach", Db.value("users/" + ME + "/status"));
        assertEquals("Status updated", ShadowToast.getTextOfLatestToast());
        assertEquals("At the beach", new SM(app).geParams("Status"));
        assertTrue(es.isFinishing());
        // A second ES instance must load the saved status into its text field.
        Activity again = open(new Host(), ES.class);
        assertEquals("At the beach", ((EditText) again.findViewById(R.id.editText1)).getText().toString());
    }

    @Test
    public void groupListOpensAGroupsChat() {
        String group = "1700000000123456";
        // groups_id lists group ids, each followed by a comma. The group's details live in a
        // preference file named after the id plus info, here 1700000000123456info.
        app.getSharedPreferences("ah_firebase", Context.MODE_PRIVATE).edit().putString("groups_id", group + ",").commit();
        // status holds the members as another comma-terminated list: ME and one other number.
        app.getSharedPreferences(group + "info", Context.MODE_PRIVATE).edit().putString("name", "Hikers").putString("owner", ME)
                .putString("status", ME + ",+1700000000456789,").commit();
        Host host = new Host();
        Activity gl = open(host, GL.class);

        RecyclerView list = gl.findViewById(R.id.my_recycler_view);
        assertEquals(1, list.getAdapter().getItemCount());
        Rows.tap(list, 0);
        // The row's name is read after the tap, from the view at position 0, and must equal the
        // name stored in preferences.
        assertEquals("Hikers", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvName)).getText().toString());
        Activity chat = host.rest();

        assertTrue(chat instanceof MessageActivity);
        assertEquals(group, chat.getIntent().getStringExtra("id"));
        assertEquals("3", chat.getIntent().getStringExtra("tabNo"));
    }

    @Test
    public void inviteSendsTheInvitationThroughWhatsApp() {
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";
        // Installing a package named com.whatsapp on the shadow package manager makes the app see
        // it as present.
        shadowOf(app.getPackageManager()).installPackage(whatsApp);
        // uninvited holds a single number, so the list has exactly one row to tap.
        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("uninvited", "+447700900777,").commit();
        Activity wi = open(new Host(), WI.class);

        Rows.tap((RecyclerView) wi.findViewById(R.id.my_recycler_view), 0);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent share = shadowOf(wi).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("com.whatsapp", share.getPackage());
        // The jid drops the leading "+" of +447700900777 and appends the fixed suffix shown.
        assertEquals("447700900777@s.whatsapp.net", share.getStringExtra("jid"));
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("details?id=com.pridalin"));
    }
}
