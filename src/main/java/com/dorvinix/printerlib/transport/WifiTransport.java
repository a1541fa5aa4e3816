/*
 * Sends printer bytes over a TCP socket and holds one connection in socket, input and output,
 * which open fills and close clears together with status. open closes any earlier connection
 * first, connects within 3 s and sets a 500 ms read timeout that readBlocking relies on. write and
 * send push data and reopen the link after a failure, up to retryCount extra times. open, close
 * and write are synchronized; the read methods work on a local copy of input.
 */
package com.dorvinix.printerlib.transport;

import com.dorvinix.printerlib.TErrCode;
import com.dorvinix.printerlib.util.DebugLog;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;

/**
 * TCP link to a network printer at host:port. write opens the link when it is not open yet. Reads
 * return the byte count, 0 when nothing arrived in time, -1 at end of stream, -2 when not open and
 * -3 on an I/O error.
 */
public class WifiTransport extends Transport {
    /**
     * Both limits are in ms; open sets READ_TIMEOUT as the socket timeout, and that is what ends a
     * blocking read.
     */
    private static final int CONNECT_TIMEOUT = 3000;
    private static final int READ_TIMEOUT = 500;

    private final String host;
    private final int port;
    private Socket socket;
    private InputStream input;
    private OutputStream output;
    /**
     * Extra write attempts after a failure; 0 means a single attempt.
     */
    private int retryCount = 0;

    public WifiTransport(String host, int port) {
        this.host = host;
        this.port = port;
    }

    @Override
    public synchronized boolean open() {
        close();
        try {
            Socket s = new Socket();
            // An unresolvable host comes out of connect as an IOException, and a port outside
            // 0..65535 as IllegalArgumentException from InetSocketAddress; both are caught below.
            s.connect(new InetSocketAddress(host, port), CONNECT_TIMEOUT);
            s.setSoTimeout(READ_TIMEOUT);
            socket = s;
            input = s.getInputStream();
            output = s.getOutputStream();
            status = 1;
            return true;
        } catch (IOException | IllegalArgumentException e) {
            DebugLog.debug("WifiTransport", "open " + host + ":" + port + " failed: " + e);
            TErrCode.setLastErrorCode(TErrCode.ER_WIFI_CONNECT);
            close();
            return false;
        }
    }

    @Override
    public synchronized boolean close() {
        // wasOpen tells callers whether a connection was actually dropped; the fields and status
        // are reset even when socket.close throws.
        boolean wasOpen = socket != null;
        if (socket != null) {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        socket = null;
        input = null;
        output = null;
        status = 0;
        return wasOpen;
    }

    @Override
    public int read(byte[] data) {
        return readBlocking(data, false);
    }

    /** With blocking, waits up to READ_TIMEOUT ms for data; without, takes only what has arrived. */
    @Override
    public int readBlocking(byte[] data, boolean blocking) {
        InputStream in = input;
        if (in == null) {
            TErrCode.setLastErrorCode(TErrCode.ER_WIFI_NULL);
            return -2;
        }
        try {
            // Non-blocking reads only when bytes are already waiting; blocking goes straight to
            // read, which waits up to READ_TIMEOUT and then throws SocketTimeoutException, turned
            // into 0 below.
            if (!blocking && in.available() <= 0) {
                return 0;
            }
            // Returns the count read, up to data.length, or -1 once the printer has closed its
            // side.
            return in.read(data, 0, data.length);
        } catch (SocketTimeoutException e) {
            return 0;
        } catch (IOException e) {
            TErrCode.setLastErrorCode(TErrCode.ER_WIFI_RECV);
            return -3;
        }
    }

    @Override
    public int send(byte[] data, int size) {
        // size is limited to data.length, e.g. size 100 on 30 bytes sends 30.
        byte[] part = new byte[Math.min(size, data.length)];
        System.arraycopy(data, 0, part, 0, part.length);
        return write(part);
    }

    @Override
    public void setRetryCount(int count) {
        retryCount = count;
    }

    /** Writes all of data and returns its length; on an error the link is reopened up to retryCount times. */
    @Override
    public synchronized int write(byte[] data) {
        // A failed write closes the link and the next pass reopens it; -2 when reopening fails, -3
        // when all 1 + retryCount writes threw.
        for (int attempt = 0; attempt <= retryCount; attempt++) {
            if (output == null && !open()) {
                return -2;
            }
            try {
                output.write(data);
                output.flush();
                return data.length;
            } catch (IOException e) {
                TErrCode.setLastErrorCode(TErrCode.ER_WIFI_SEND);
                close();
            }
        }
        return -3;
    }

    @Override
    public int getStatus() {
        return status;
    }

    @Override
    public boolean hasPermission() {
        // True only while the socket is connected and not yet closed; no permission is checked.
        Socket s = socket;
        return s != null && s.isConnected() && !s.isClosed();
    }
}
