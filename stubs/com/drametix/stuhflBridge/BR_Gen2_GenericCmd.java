// Stand-in for the native STUHFL bridge class BR_Gen2_GenericCmd (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gen2_GenericCmd {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public byte[] pwd;
        public int cmd;
        public short noResponseTime;
        public int expectedRcvDataBitLength;
        public int sndDataBitLength;
        public boolean appendRN16;
        public byte[] sndData;
        public byte[] rcvData;

        public Fields(byte[] pwd, int cmd, short noResponseTime, int expectedRcvDataBitLength, int sndDataBitLength, boolean appendRN16, byte[] sndData, byte[] rcvData) {
            this.pwd = pwd;
            this.cmd = cmd;
            this.noResponseTime = noResponseTime;
            this.expectedRcvDataBitLength = expectedRcvDataBitLength;
            this.sndDataBitLength = sndDataBitLength;
            this.appendRN16 = appendRN16;
            this.sndData = sndData;
            this.rcvData = rcvData;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GEN2_GENERIC, pFields);
    }
}
