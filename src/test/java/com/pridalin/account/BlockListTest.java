/*
 * Checks unblocking from Bk. A block is seeded in both directions in Db, along with a local list
 * holding the blocked id and a stored name for it. Tapping the row and confirming should leave a
 * new Bk in place of the old one, an empty local list, and no blocked_by node on either side. The
 * app is then started and a message from the unblocked user is sent through Inbox; it must land in
 * that user's ChatList table.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.widget.TextView;

import com.pridalin.AppController;
import com.pridalin.Bk;
import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.Rows;
import com.pridalin.CV.SM;
import com.pridalin.database.ChatList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BlockListTest {

    private static final String ME = "+1700000000111111";
    private static final String BELA = "+1700000000456789";

    @Test
    public void unblockingRemovesBothBlocksAndLetsTheirMessagesIn() {
        Application app = RuntimeEnvironment.getApplication();
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
        // The row's name is read from preferences named after the peer's id followed by info.
        app.getSharedPreferences(BELA + "info", Context.MODE_PRIVATE).edit().putString("name", "Bela").commit();
        // phone_number in loginDetail is a comma-terminated list of ids; here it holds the one
        // blocked peer.
        app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).edit().putString("phone_number", BELA + ",").commit();
        // The block is recorded on both users, under the peer's for_myself and under our
        // for_others, each with a time value.
        Db.write("users/" + BELA + "/for_myself/blocked_by/" + ME, 1700000000L);
        Db.write("users/" + ME + "/for_others/blocked_by/" + BELA, 1700000000L);
        Host host = new Host();
        Activity bk = host.start(new Intent(app, Bk.class));

        RecyclerView list = bk.findViewById(R.id.my_recycler_view);
        // Row 0 is read straight after start, so the list must already be laid out; Rows.tap lays
        // it out again before tapping.
        assertEquals("Bela", ((TextView) list.getLayoutManager().findViewByPosition(0).findViewById(R.id.tvName)).getText().toString());
        Rows.tap(list, 0);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Activity again = host.rest();

        assertTrue(again instanceof Bk);
        // assertNotSame shows the screen was recreated as a new activity, not just refreshed in
        // place.
        assertNotSame(bk, again);
        assertEquals("Pridalin blocklist", ((Toolbar) again.findViewById(R.id.toolbar)).getTitle().toString());
        // The list is reset to an empty string, not removed.
        assertEquals("", app.getSharedPreferences("loginDetail", Context.MODE_PRIVATE).getString("phone_number", null));
        assertNull(Db.value("users/" + BELA + "/for_myself/blocked_by"));
        assertNull(Db.value("users/" + ME + "/for_others/blocked_by"));

        AppController.getInstance().StartApp();
        Inbox.send(BELA, "Bela", ME, "Text", "hello again", "1700000001");
        host.rest();
        // The table name is c followed by the id without its leading plus, here c1700000000456789.
        Cursor chat = new ChatList(app, "c" + BELA.substring(1)).getAllData();
        assertTrue(chat.moveToFirst());
        assertEquals("hello again", chat.getString(0));
        chat.close();
    }
}
