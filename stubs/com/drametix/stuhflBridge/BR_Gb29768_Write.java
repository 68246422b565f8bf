// Stand-in for the native STUHFL bridge class BR_Gb29768_Write (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gb29768_Write {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public long wordPtr;
        public short memoryBank;
        public byte[] pwd;
        public byte[] data;
        public short tagReply;

        public Fields(long wordPtr, short memoryBank, byte[] pwd, byte[] data, short tagReply) {
            this.wordPtr = wordPtr;
            this.memoryBank = memoryBank;
            this.pwd = pwd;
            this.data = data;
            this.tagReply = tagReply;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GB29768_WRITE, pFields);
    }
}
