/*
 * Drives the MenuList screen of a signed-in user under Robolectric. Each test taps rows of its
 * RecyclerView and checks what each tap opens. host.rest() yields the screen that the tests then
 * inspect. Finishing an opened screen and resting again brings MenuList back before the next tap.
 * The sign-out test then builds a fresh Host to see where the next launch goes.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.widget.TextView;

import com.pridalin.Bk;
import com.pridalin.EV;
import com.pridalin.Host;
import com.pridalin.MenuList;
import com.pridalin.R;
import com.pridalin.Rows;
import com.pridalin.Setting;
import com.pridalin.TAC;
import com.pridalin.CV.SM;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MenuListTest {

    private final Host host = new Host();
    private Activity menu;

    /**
     * Runs before each test, so every test starts with an SM login session and MenuList already
     * open.
     */
    @Before
    public void openSettingsMenu() {
        new SM(RuntimeEnvironment.getApplication()).createLoginSession("Asha", "+1700000000111111", "+44", "", "Hi", "",
                "+447700900123", "heart");
        menu = host.start(new Intent(RuntimeEnvironment.getApplication(), MenuList.class));
    }

    /**
     * Taps the given row index and returns what host.rest() yields afterwards, which is the screen
     * that row led to.
     */
    private Activity tap(int row) {
        Rows.tap((RecyclerView) menu.findViewById(R.id.my_recycler_view), row);
        return host.rest();
    }

    @Test
    public void eachRowOpensItsScreen() {
        Activity setting = tap(0);
        assertTrue(setting instanceof Setting);
        assertEquals("Settings", setting.getIntent().getStringExtra("subject"));
        setting.finish();
        assertTrue(host.rest() instanceof MenuList);

        Activity bk = tap(1);
        assertTrue(bk instanceof Bk);
        bk.finish();
        host.rest();
        Activity ev = tap(2);
        assertTrue(ev instanceof EV);
        ev.finish();
        host.rest();

        // Row 4 shows a dialog rather than a screen, so its text is read from the latest dialog
        // instead of from host.rest().
        tap(4);
        TextView about = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertTrue(about.getText().toString().contains("Team Pridalin"));

        // Rows 5 and 6 must both hand an ACTION_VIEW intent for SM.urls to another app. It is read
        // with getNextStartedActivity, and each call consumes one started intent.
        for (int row : new int[]{5, 6}) {
            Rows.tap((RecyclerView) menu.findViewById(R.id.my_recycler_view), row);
            Intent web = shadowOf(menu).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, web.getAction());
            assertEquals(SM.urls, web.getDataString());
        }
    }

    @Test
    public void disableSignsOutSoTheNextStartShowsRegistration() {
        tap(3);
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        host.rest();

        assertFalse(new SM(menu).isLoggedIn());
        Activity next = new Host().launch();
        assertTrue(next instanceof TAC);
        assertEquals("register", next.getIntent().getStringExtra("subject"));
    }
}
