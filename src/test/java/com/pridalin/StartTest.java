/*
 * Checks where a launch ends up. Without a session it ends on TAC with subject register. After
 * createLoginSession it ends on SA, with three tabs in a fixed order. With a Message extra on the
 * launch intent it ends on MessageActivity for that id.
 */
package com.pridalin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.design.widget.TabLayout;

import com.pridalin.CV.SM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void newUserIsLedToRegistration() {
        Activity top = new Host().launch();
        assertTrue(top instanceof TAC);
        assertEquals("register", top.getIntent().getStringExtra("subject"));
    }

    @Test
    public void returningUserIsLedToTheMainScreenWithItsThreeTabs() {
        // A saved session is all that separates this returning user from the new user in the first
        // test.
        new SM(RuntimeEnvironment.getApplication()).createLoginSession("Asha", "+1000000001", "+91", "",
                "Hi", "0", "9000000001", "laugh");
        Activity top = new Host().launch();
        assertTrue(top instanceof SA);
        TabLayout tabs = top.findViewById(R.id.tabs);
        assertEquals(3, tabs.getTabCount());
        assertEquals("Viral Web", tabs.getTabAt(0).getText().toString());
        assertEquals("Phone", tabs.getTabAt(1).getText().toString());
        assertEquals("Chats", tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void aChatIdGivenToTheLaunchOpensThatChat() {
        android.app.Application app = RuntimeEnvironment.getApplication();
        new SM(app).createLoginSession("Asha", "+1000000001", "+91", "", "Hi", "0", "9000000001", "laugh");
        ChatTest.registered("+1000000002", "Bela");
        // Uses the package's own launch intent, so the start goes through the same entry activity
        // as a user launch, and adds the chat id as the Message extra.
        Activity top = new Host().start(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()).putExtra("Message", "+1000000002"));
        assertTrue(top instanceof MessageActivity);
        // The chat id reaches MessageActivity in its id extra.
        assertEquals("+1000000002", top.getIntent().getStringExtra("id"));
    }
}
