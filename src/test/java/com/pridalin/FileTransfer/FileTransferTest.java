/*
 * Signs a user in, opens the file-transfer home screen from the main screen's drawer and plays a
 * second device on the loopback address, with a thread that answers the app's device_info request
 * with a JSON device record. The test then waits for the device table to hold two entries and
 * checks that the home list shows the peer as its user followed by brand and model.
 */
package com.pridalin.FileTransfer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.design.widget.NavigationView;
import android.widget.ListView;

import com.pridalin.CV.SM;
import com.pridalin.FileTransfer.TrebleShot.activity.HomeActivity;
import com.pridalin.FileTransfer.TrebleShot.config.AppConfig;
import com.pridalin.FileTransfer.TrebleShot.database.AccessDatabase;
import com.pridalin.Host;
import com.pridalin.R;
import com.pridalin.SA;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class FileTransferTest {

    @Test
    public void theScanFindsAPeerOnLoopbackAndHomeListsIt() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new SM(app).createLoginSession("Asha", "+1000000001", "+91", "", "Hi", "0", "9000000001", "laugh");
        Host host = new Host();
        Activity sa = host.launch();
        assertTrue(sa instanceof SA);
        ((NavigationView) sa.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.ew, 0);
        Activity home = host.rest();
        assertTrue(home instanceof HomeActivity);

        CountDownLatch answered = new CountDownLatch(1);
        // The peer listens on the app's own server port, bound to loopback only; leaving the try
        // block closes it, so a thread still blocked in accept gets an IOException and returns.
        try (ServerSocket peer = new ServerSocket(AppConfig.SERVER_PORT, 50, InetAddress.getLoopbackAddress())) {
            new Thread(() -> {
                while (answered.getCount() > 0) {
                    try (Socket s = peer.accept()) {
                        // Any IOException ends the thread, including a read that waits more than
                        // two seconds for a line, so a connection that sends nothing stops the
                        // peer.
                        s.setSoTimeout(2000);
                        String line = new BufferedReader(new InputStreamReader(s.getInputStream())).readLine();
                        if (line != null && line.contains("device_info")) {
                            s.getOutputStream().write("{\"deviceId\":\"peer-1\",\"user\":\"Bela\",\"brand\":\"Acme\",\"model\":\"P1\"}\n".getBytes());
                            answered.countDown();
                        }
                    } catch (IOException closed) {
                        return;
                    }
                }
            }).start();

            host.rest(Duration.ofSeconds(10));
            assertTrue(Host.until(() -> answered.getCount() == 0));
        }
        assertTrue(Host.until(() -> new AccessDatabase(app).getDevices().size() == 2));
        host.rest(Duration.ofSeconds(10));

        ListView list = home.findViewById(R.id.ft_device_list);
        assertEquals(2, list.getCount());
        // Row order is not fixed, so either row may hold the peer; the failure message lists both
        // rows if neither matches.
        assertTrue(list.getAdapter().getItem(0) + " / " + list.getAdapter().getItem(1),
                "Bela (Acme P1)".equals(list.getAdapter().getItem(0)) || "Bela (Acme P1)".equals(list.getAdapter().getItem(1)));
    }
}
