// Stand-in for the native STUHFL bridge class BR_Gb29768_Read (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gb29768_Read {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public long wordPtr;
        public short memoryBank;
        public short bytes2Read;
        public byte[] pwd;
        public byte[] data;

        public Fields(long wordPtr, short memoryBank, short bytes2Read, byte[] pwd, byte[] data) {
            this.wordPtr = wordPtr;
            this.memoryBank = memoryBank;
            this.bytes2Read = bytes2Read;
            this.pwd = pwd;
            this.data = data;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GB29768_READ, pFields);
    }
}
