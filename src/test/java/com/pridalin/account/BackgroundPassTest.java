/*
 * Checks the background pass that resends what was queued offline. Each test starts signed in. The
 * first test launches the app and runs the SendMess services it started. It then queues one
 * offline message and one pending read mark, lets ten seconds pass, runs the newly started
 * services, and checks Db and the local stores. The second test builds TimeService and expects
 * exactly one pending job, aimed at OreoService.
 */
package com.pridalin.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;

import com.google.firebase.database.DataSnapshot;
import com.pridalin.AppController;
import com.pridalin.Db;
import com.pridalin.Host;
import com.pridalin.OreoService;
import com.pridalin.CV.SM;
import com.pridalin.Service.SendMess;
import com.pridalin.Service.TimeService;
import com.pridalin.database.ChatList;
import com.pridalin.database.ChatModel;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class BackgroundPassTest {

    /**
     * Our id and the peer's id. Resent items land under the peer's real_time node, keyed by ours.
     */
    private static final String ME = "+1700000000111111";
    private static final String BELA = "+1700000000456789";

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void signedIn() {
        new SM(app).createLoginSession("Asha", ME, "+44", "", "Hi", "", "+447700900123", "heart");
    }

    /** Runs the services the app started, as the system would. */
    private void runStartedServices() {
        // Robolectric only records startService calls. This drains that queue and runs each
        // SendMess through create and one start command with start id 1. Any other started service
        // is taken off the queue and not run.
        Intent started;
        while ((started = shadowOf(app).getNextStartedService()) != null) {
            if (started.getComponent().getClassName().equals(SendMess.class.getName())) {
                Robolectric.buildService(SendMess.class, started).create().startCommand(0, 1);
            }
        }
    }

    @Test
    public void eachPassResendsQueuedMessagesAndReadMarks() throws Exception {
        Host host = new Host();
        host.launch();
        assertFalse(AppController.getInstance().getIsFileTransfer());
        // Drains the services started by the launch, so the later call runs only those started
        // during the pass.
        runStartedServices();
        ChatModel queued = new ChatModel();
        queued.setMessage("sent offline");
        queued.setSubjects("Text");
        queued.setOwner(ME);
        queued.setAll_photo(BELA);
        // Both unique keys are 1700000001, which is the key the resent copy is expected under in
        // Db.
        queued.setUniqueKey1("1700000001");
        queued.setUniqueKey("1700000001");
        new ChatList(app, "offline").insert2(queued);
        // pendingTick lists peers, each followed by a comma. The idno value in the peer's staytuz
        // file is expected back word for word as the read mark's complete_mess.
        app.getSharedPreferences("recenet_chat", Context.MODE_PRIVATE).edit().putString("pendingTick", BELA + ",").commit();
        app.getSharedPreferences(BELA + "staytuz", Context.MODE_PRIVATE).edit().putString("idno", "1690000009,").commit();

        // Advances the host by ten seconds so that timed work due within that span runs.
        host.rest(Duration.ofSeconds(10));
        runStartedServices();

        JSONObject resent = new JSONObject((String) Db.value("users/" + BELA + "/for_myself/real_time/" + ME + "/1700000001/message"));
        assertEquals("sent offline", resent.getString("complete_mess"));
        assertEquals(ME, resent.getString("sender_id"));
        String readMark = null;
        // Scans every message stored under our id at the peer and keeps the last one whose subject
        // is read.
        for (DataSnapshot message : Db.read("users/" + BELA + "/for_myself/real_time/" + ME).getChildren()) {
            JSONObject json = new JSONObject((String) message.child("message").getValue());
            if (json.getString("subject").equals("read")) {
                readMark = json.getString("complete_mess");
            }
        }
        assertEquals("1690000009,", readMark);
        Cursor left = new ChatList(app, "offline").getAllData();
        // After the pass the offline table is empty. Both pending preference values are reset to
        // empty strings, not removed.
        assertEquals(0, left.getCount());
        left.close();
        assertEquals("", app.getSharedPreferences("recenet_chat", Context.MODE_PRIVATE).getString("pendingTick", null));
        assertEquals("", app.getSharedPreferences(BELA + "staytuz", Context.MODE_PRIVATE).getString("idno", null));
    }

    /** Before Android N, StartApp starts TimeService instead, which schedules the same pass. */
    @Test
    public void timeServiceSchedulesThePass() {
        // Only create is run, so the job has to be scheduled there rather than in a start command.
        Robolectric.buildService(TimeService.class).create();

        List<JobInfo> jobs = app.getSystemService(JobScheduler.class).getAllPendingJobs();
        assertEquals(1, jobs.size());
        assertEquals(OreoService.class.getName(), jobs.get(0).getService().getClassName());
    }
}
