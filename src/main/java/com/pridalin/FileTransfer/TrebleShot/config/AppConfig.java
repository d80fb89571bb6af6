package com.pridalin.FileTransfer.TrebleShot.config;

/**
 * Settings of the local file-transfer device scan.
 */
public class AppConfig {
    /**
     * Port a file-transfer peer listens on; the scanner probes it and the info loader asks it for
     * the peer's device details.
     */
    public static final int SERVER_PORT = 58762;

    /**
     * Milliseconds a probe or info request waits for a peer to answer.
     */
    public static final int CONNECT_TIMEOUT = 500;

    /**
     * Name prefixes of interfaces that are never scanned (mobile data).
     */
    public static final String[] DEFAULT_DISABLED_INTERFACES = {"rmnet"};

    /**
     * Names of the interfaces to scan, loopback included when named; null scans every interface
     * that is up, as on a phone.
     */
    public static String[] SCAN_INTERFACES = null;
}
