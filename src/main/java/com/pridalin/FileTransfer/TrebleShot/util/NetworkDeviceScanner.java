package com.pridalin.FileTransfer.TrebleShot.util;

import com.pridalin.FileTransfer.TrebleShot.config.AppConfig;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

/**
 * Looks for file-transfer peers on the networks of the interfaces it is handed: for each IPv4
 * address it tries the transfer port on the hosts .1 to .254 of that address's /24 and reports
 * the ones that accept. No other address is contacted.
 */
public class NetworkDeviceScanner {
    private static final int THREADS = 16;
    private boolean mScanning = false;

    public interface ScannerHandler {
        void onDeviceFound(InetAddress address, NetworkInterface networkInterface);

        void onThreadsCompleted();
    }

    public synchronized boolean isScannerAvailable() {
        return !mScanning;
    }

    /**
     * Starts a scan in the background. Returns false (and starts nothing) when a scan is already
     * running or none of the interfaces has an IPv4 address.
     */
    public synchronized boolean scan(ArrayList<AddressedInterface> interfaces, final ScannerHandler handler) {
        if (mScanning || interfaces == null)
            return false;

        final ExecutorService executor = Executors.newFixedThreadPool(THREADS);
        HashSet<String> queued = new HashSet<>();

        for (AddressedInterface addressedInterface : interfaces) {
            String[] parts = addressedInterface.getAssociatedAddress().split("\\.");
            if (parts.length != 4)
                continue;

            String network = parts[0] + "." + parts[1] + "." + parts[2] + ".";
            for (int host = 1; host < 255; host++) {
                String ip = network + host;
                if (queued.add(ip))
                    executor.execute(new Probe(ip, addressedInterface.getNetworkInterface(), handler));
            }
        }

        executor.shutdown();
        if (queued.isEmpty())
            return false;

        mScanning = true;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    executor.awaitTermination(10, TimeUnit.MINUTES);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                synchronized (NetworkDeviceScanner.this) {
                    mScanning = false;
                }
                handler.onThreadsCompleted();
            }
        }).start();
        return true;
    }

    private static class Probe implements Runnable {
        private final String mIp;
        private final NetworkInterface mNetworkInterface;
        private final ScannerHandler mHandler;

        Probe(String ip, NetworkInterface networkInterface, ScannerHandler handler) {
            mIp = ip;
            mNetworkInterface = networkInterface;
            mHandler = handler;
        }

        @Override
        public void run() {
            InetAddress address = null;
            Socket socket = new Socket();
            try {
                // A numeric address, so no name lookup is made.
                InetAddress target = InetAddress.getByName(mIp);
                socket.connect(new InetSocketAddress(target, AppConfig.SERVER_PORT), AppConfig.CONNECT_TIMEOUT);
                address = target;
            } catch (IOException e) {
                // nobody listening there
            } finally {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (address != null)
                mHandler.onDeviceFound(address, mNetworkInterface);
        }
    }
}
