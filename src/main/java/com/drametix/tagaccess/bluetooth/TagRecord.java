/*
 * Carries one tag's EPC, signal strength and read count, with the count accumulated through
 * addCount. Both constructors start GTIN, serial and data empty rather than null.
 */
package com.drametix.tagaccess.bluetooth;

public class TagRecord {

    private String epc;
    private String gtin;
    private String serial;
    private float rssi;
    private int count;
    private byte[] data;

    public TagRecord() {
        epc = "";
        gtin = "";
        serial = "";
        rssi = 0.0f;
        count = 0;
        data = new byte[0];
    }

    public TagRecord(String epc, float rssi, int count) {
        this.epc = epc;
        gtin = "";
        serial = "";
        this.rssi = rssi;
        this.count = count;
        data = new byte[0];
    }

    /**
     * Adds to the running total, so a count of 3 becomes 5 after addCount(2).
     */
    public void addCount(int append) {
        count += append;
    }

    public int getCount() {
        return count;
    }

    public String getEpc() {
        return epc;
    }

    public float getRssi() {
        return rssi;
    }

    public void setRssi(float rssi) {
        this.rssi = rssi;
    }

}
