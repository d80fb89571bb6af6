/*
 * Pairs a NetworkInterface with one address string; both references are final, set once in the
 * constructor, and returned as they are by the getters.
 */
package com.pridalin.FileTransfer.TrebleShot.util;

import java.net.NetworkInterface;

/**
 * A network interface together with one of its addresses.
 */
public class AddressedInterface {
    private final NetworkInterface mNetworkInterface;
    private final String mAssociatedAddress;

    public AddressedInterface(NetworkInterface networkInterface, String associatedAddress) {
        mNetworkInterface = networkInterface;
        mAssociatedAddress = associatedAddress;
    }

    public NetworkInterface getNetworkInterface() {
        return mNetworkInterface;
    }

    public String getAssociatedAddress() {
        return mAssociatedAddress;
    }
}
