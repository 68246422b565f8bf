/*
 * Fills the placeholders <Timestamp>, <RSSI>, <GTIN> and <Serial> in a template, rendering the
 * timestamp with a TimestampFormatter built from the constructor's format string.
 */
package com.drametix.tagaccess.bluetooth;

public class TagFormatter {

    private final TimestampFormatter timeFormatter;

    public TagFormatter(String format) {
        this.timeFormatter = new TimestampFormatter( format );
    }

    /**
     * An empty gtin or serial is written as the literal <ERROR>; rssi uses String.valueOf, so
     * -55.5f becomes "-55.5".
     */
    public String format(String input, long timeStamp, float rssi, String gtin, String serial ) {
        return input.replaceAll( "<Timestamp>", timeFormatter.formatTimestamp(timeStamp ) )
                .replaceAll( "<RSSI>", String.valueOf( rssi ) )
                .replaceAll( "<GTIN>", gtin.equals( "" ) ? "<ERROR>" : gtin )
                .replaceAll( "<Serial>", serial.equals( "" ) ? "<ERROR>" : serial );
    }
}
