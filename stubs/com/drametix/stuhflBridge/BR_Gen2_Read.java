// Stand-in for the native STUHFL bridge class BR_Gen2_Read (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gen2_Read {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public long wordPtr;
        public int memoryBank;
        public short numBytesToRead;
        public byte[] pwd;
        public byte[] data;

        public Fields(long wordPtr, int memoryBank, short numBytesToRead, byte[] pwd, byte[] data) {
            this.wordPtr = wordPtr;
            this.memoryBank = memoryBank;
            this.numBytesToRead = numBytesToRead;
            this.pwd = pwd;
            this.data = data;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GEN2_READ, pFields);
    }
}
