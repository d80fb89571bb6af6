/*
 * Checks changing the signed-in number on EV. The screen should open with the stored number
 * without its +44 code. An empty number must be refused with a field error and no Db change. A new
 * number must move myNumber, the index entry and the session's phone_number to +447700900999, and
 * remove the old index key.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;

import com.pridalin.Db;
import com.pridalin.EV;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.CV.SM;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ChangeNumberTest {

    private static final String ME = "+1700000000111111";

    @Test
    public void theAccountAndItsIndexMoveToTheNewNumber() {
        Application app = RuntimeEnvironment.getApplication();
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
        Db.write("index/_memberid/+447700900123", ME);
        Activity ev = new Host().start(new Intent(app, EV.class));

        EditText number = ev.findViewById(R.id.number);
        // Only the national part is shown: +447700900123 with +44 taken off.
        assertEquals("7700900123", number.getText().toString());
        Spinner countries = ev.findViewById(R.id.spinner1);
        // Same selection as in registration: the last row starting with "+44 " wins.
        for (int i = 0; i < countries.getCount(); i++) {
            if (countries.getItemAtPosition(i).toString().startsWith("+44 ")) {
                countries.setSelection(i);
            }
        }
        number.setText("");
        // Views.find searches the whole window for a Button labelled Continue.
        Views.find(ev.getWindow().getDecorView(), Button.class, "Continue").performClick();
        assertNotNull(number.getError());
        // The refusal leaves the old index entry in place and writes no myNumber.
        assertEquals(ME, Db.value("index/_memberid/+447700900123"));
        assertNull(Db.value("users/" + ME + "/myNumber"));

        number.setText("7700900999");
        Views.find(ev.getWindow().getDecorView(), Button.class, "Continue").performClick();

        // The toast text is the sign that the change went through.
        assertEquals("Number Changed", ShadowToast.getTextOfLatestToast());
        assertEquals("+447700900999", Db.value("users/" + ME + "/myNumber"));
        // The member id stays the same; only the index key moves, to +44 with 7700900999.
        assertEquals(ME, Db.value("index/_memberid/+447700900999"));
        assertNull(Db.value("index/_memberid/+447700900123"));
        assertEquals("+447700900999", new SM(app).geParams("phone_number"));
    }
}
