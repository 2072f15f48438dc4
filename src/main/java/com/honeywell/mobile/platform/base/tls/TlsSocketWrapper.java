/*
 * Holds one SSLSocket and hands out stream wrappers whose close leaves the socket open. The
 * timeout, keep-alive and handshake methods forward straight to the socket. Each stream getter
 * call returns a new wrapper.
 */
package com.honeywell.mobile.platform.base.tls;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.SocketException;

import javax.net.ssl.SSLSocket;

/**
 * A TLS socket that lives across many requests. Its streams may be closed after each request:
 * that leaves the socket open, and only close() ends it.
 */
public class TlsSocketWrapper {

    private final SSLSocket mSocket;

    public TlsSocketWrapper(SSLSocket socket) {
        mSocket = socket;
    }

    public void startHandshake() throws IOException {
        // The handshake can be run here explicitly; otherwise SSLSocket starts it on the first
        // read or write.
        mSocket.startHandshake();
    }

    public void setSoTimeout(int timeout) throws SocketException {
        mSocket.setSoTimeout(timeout);
    }

    public void setKeepAlive(boolean on) throws SocketException {
        mSocket.setKeepAlive(on);
    }

    public boolean isConnected() {
        return mSocket.isConnected();
    }

    public InputStream getInputStream() throws IOException {
        // close is empty, so closing a reader built on this stream leaves the socket open.
        return new FilterInputStream(mSocket.getInputStream()) {
            @Override
            public void close() {
            }
        };
    }

    public OutputStream getOutputStream() throws IOException {
        return new FilterOutputStream(mSocket.getOutputStream()) {
            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                // The whole range is written in one call. FilterOutputStream's inherited version
                // writes one byte at a time, which would split the data into many small writes.
                out.write(b, off, len);
            }

            @Override
            public void close() throws IOException {
                // Closing only flushes, so buffered bytes go out at the end of a request while the
                // socket stays open.
                flush();
            }
        };
    }

    public void close() throws IOException {
        mSocket.close();
    }
}
