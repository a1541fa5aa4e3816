/*
 * Finds printers by trying a TCP connection on port 9100 to hosts 1 to 254 of each local IPv4
 * prefix, one after another, on a single background thread. The shared instance holds at most one
 * scan in worker, and start cancels the previous scan before launching the next. Found addresses
 * are collected in order and passed to the handler on the scan thread, not the main thread.
 */
package com.dorvinix.printerlib.util;

import java.io.IOException;
import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Looks for network printers on this device's local /24 networks: every address that accepts a
 * connection on the raw print port 9100 is one. Runs on its own thread until the timeout (ms) or
 * cancel, telling the handler each time the list grows and once at the end.
 */
public class WifiPrinterIPUtil {
    private static final int PRINT_PORT = 9100;
    /**
     * Connect limit per address in ms; one prefix of 254 silent addresses takes about 51 s, so the
     * timeout usually ends the scan first.
     */
    private static final int PROBE_TIMEOUT = 200;
    private static final WifiPrinterIPUtil INSTANCE = new WifiPrinterIPUtil();

    /**
     * volatile so cancel sees the thread that start stored; both are synchronized, so worker is
     * always the last scan started.
     */
    private volatile Thread worker;

    public interface RefleshHandler {
        void onReflesh(List<String> printerIps, boolean finished);
    }

    public static WifiPrinterIPUtil getInstance() {
        return INSTANCE;
    }

    public synchronized void start(int timeout, RefleshHandler handler) {
        cancel();
        // The deadline is fixed before the thread starts and checked only between probes, so a
        // scan can run one probe, up to 200 ms, past it.
        long deadline = System.currentTimeMillis() + timeout;
        Thread thread = new Thread(() -> {
            List<String> found = new ArrayList<>();
            try {
                for (String prefix : localPrefixes()) {
                    for (int host = 1; host < 255; host++) {
                        // Returning here still runs the finally block, so a cancelled or timed-out
                        // scan reports its partial list as finished.
                        if (Thread.currentThread().isInterrupted() || System.currentTimeMillis() > deadline) {
                            return;
                        }
                        String ip = prefix + host;
                        try (Socket socket = new Socket()) {
                            socket.connect(new InetSocketAddress(ip, PRINT_PORT), PROBE_TIMEOUT);
                            found.add(ip);
                            // Each update hands over a fresh unmodifiable copy, so the handler may
                            // keep it while the scan goes on.
                            handler.onReflesh(Collections.unmodifiableList(new ArrayList<>(found)), false);
                        } catch (IOException ignored) {
                            // no printer at this address
                        }
                    }
                }
            } finally {
                // The final list is an unmodifiable view of found itself; this also runs when
                // there is no prefix, giving an empty finished list.
                handler.onReflesh(Collections.unmodifiableList(found), true);
            }
        }, "WifiPrinterIP");
        worker = thread;
        thread.start();
    }

    /**
     * Only sets the interrupt flag; the running probe completes and the loop stops at its next
     * check.
     */
    public synchronized void cancel() {
        Thread thread = worker;
        worker = null;
        if (thread != null) {
            thread.interrupt();
        }
    }

    /** "a.b.c." of each up, non-loopback IPv4 site-local address of this device. */
    private static List<String> localPrefixes() {
        List<String> prefixes = new ArrayList<>();
        try {
            for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
                if (!nif.isUp() || nif.isLoopback()) continue;
                for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                    if (address instanceof Inet4Address && address.isSiteLocalAddress()) {
                        String ip = address.getHostAddress();
                        // Keeps everything up to and including the last dot, so only the last
                        // octet is scanned, which assumes a /24 network; a prefix shared by
                        // several interfaces is probed once.
                        String prefix = ip.substring(0, ip.lastIndexOf('.') + 1);
                        if (!prefixes.contains(prefix)) prefixes.add(prefix);
                    }
                }
            }
        } catch (IOException e) {
            // SocketException is an IOException; with no prefixes the scan ends at once with an
            // empty list.
            DebugLog.debug("WifiPrinterIPUtil", "no network interfaces: " + e);
        }
        return prefixes;
    }
}
