/*
 * Implements the transport interface with no behaviour: every method does nothing, connect reports
 * failure, and each read, write and available returns 0.
 */
package com.drametix.lib.transport;

public class TransportUART extends BaseTransport{

    @Override
    public void destroy() {

    }

    /**
     * Returning false tells callers that no link was made.
     */
    @Override
    public boolean connect() {
        return false;
    }

    @Override
    public void listen() {

    }

    @Override
    public void disconnect() {

    }

    @Override
    public int write(byte[] buf, int offset, int count) {
        return 0;
    }

    @Override
    public int write(byte[] buf, int offset, int count, int timeout) {
        return 0;
    }

    @Override
    public int available() {
        return 0;
    }

    @Override
    public int read(byte[] buf, int offset, int count, int timeout) {
        return 0;
    }

    @Override
    public int read(byte[] buf, int offset, int count) {
        return 0;
    }
}
