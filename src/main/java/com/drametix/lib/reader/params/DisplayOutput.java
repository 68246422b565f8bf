package com.drametix.lib.reader.params;

/**
 * Text for the reader's display: a parameter byte (position flags) and up to 16 characters.
 */
public class DisplayOutput {
    public byte parameter;
    public String sdata;

    public DisplayOutput(byte parameter, String sdata) {
        this.parameter = parameter;
        this.sdata = sdata;
    }

    @Override
    public String toString() {
        return String.format("0x%02X, %s", parameter, sdata);
    }
}
