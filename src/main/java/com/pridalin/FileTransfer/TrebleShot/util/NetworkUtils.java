/*
 * Collects pairs of a network interface and one of its address strings, the list type that
 * NetworkDeviceScanner.scan takes. Interfaces are filtered first (up, the loopback or named rule,
 * disabled display-name prefixes), then each of their addresses (loopback, IPv4 only). A
 * SocketException stops the walk, and whatever was gathered up to then is returned.
 */
package com.pridalin.FileTransfer.TrebleShot.util;

import com.pridalin.FileTransfer.TrebleShot.config.AppConfig;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Enumeration;

public class NetworkUtils {

    /**
     * Lists the addresses of the device's interfaces that are up, leaving out loopback and the
     * interfaces whose name starts with one of the disabled prefixes. When AppConfig.SCAN_INTERFACES
     * is set, only the interfaces it names are listed, loopback too.
     */
    public static ArrayList<AddressedInterface> getInterfaces(boolean ipV4Only, String[] disabledInterfaces) {
        ArrayList<AddressedInterface> result = new ArrayList<>();
        try {
            Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
            // getNetworkInterfaces gives null when the device has no interfaces, which yields an
            // empty list rather than an error.
            if (interfaces == null)
                return result;

            for (NetworkInterface networkInterface : Collections.list(interfaces)) {
                boolean named = AppConfig.SCAN_INTERFACES != null
                        && Arrays.asList(AppConfig.SCAN_INTERFACES).contains(networkInterface.getName());
                // With SCAN_INTERFACES null, loopback interfaces are dropped. With it set, every
                // interface not named in it is dropped and a named loopback passes. The disabled
                // test uses the display name, not getName.
                if (!networkInterface.isUp() || (AppConfig.SCAN_INTERFACES == null ? networkInterface.isLoopback() : !named)
                        || isDisabled(networkInterface.getDisplayName(), disabledInterfaces))
                    continue;

                for (InetAddress address : Collections.list(networkInterface.getInetAddresses())) {
                    // With ipV4Only set, IPv6 addresses such as "fe80::1" are skipped, so only
                    // dotted addresses reach the result.
                    if ((address.isLoopbackAddress() && !named) || (ipV4Only && !(address instanceof Inet4Address)))
                        continue;
                    result.add(new AddressedInterface(networkInterface, address.getHostAddress()));
                }
            }
        } catch (SocketException e) {
            // The list built so far is still returned below.
            e.printStackTrace();
        }
        return result;
    }

    private static boolean isDisabled(String name, String[] disabledInterfaces) {
        if (name == null || disabledInterfaces == null)
            return false;
        // A prefix match is enough: "rmnet" disables both "rmnet0" and "rmnet_data1". A null name
        // or a null array disables nothing.
        for (String prefix : disabledInterfaces) {
            if (name.startsWith(prefix))
                return true;
        }
        return false;
    }
}
