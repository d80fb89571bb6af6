/*
 * Checks that the running app signs itself out once the device id stored for the user changes.
 * This phone's ANDROID_ID is stored first, so the launch reaches SA. A different value is then
 * written, and host.rest() must show TAC with subject register and an emptied session.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.provider.Settings;

import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.SA;
import com.pridalin.TAC;
import com.pridalin.CV.SM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OneDeviceTest {

    private static final String ME = "+1700000000111111";

    @Test
    public void signingInOnAnotherPhoneSignsThisOneOutToRegistration() {
        Application app = RuntimeEnvironment.getApplication();
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
        // Reading the same Settings.Secure value the platform hands the app makes the stored
        // device id match this phone.
        String thisPhone = Settings.Secure.getString(app.getContentResolver(), Settings.Secure.ANDROID_ID);
        Db.write("users/" + ME + "/for_myself/device_id", thisPhone);
        Host host = new Host();
        assertTrue(host.launch() instanceof SA);

        Db.write("users/" + ME + "/for_myself/device_id", "another-phone");
        Activity top = host.rest();

        assertTrue(top instanceof TAC);
        assertEquals("register", top.getIntent().getStringExtra("subject"));
        assertFalse(new SM(app).isLoggedIn());
        assertEquals("", new SM(app).geParams("email"));
    }
}
