// Stand-in for the native STUHFL bridge class BR_Gen2_BlockWrite (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gen2_BlockWrite {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public long wordPtr;
        public byte[] pwd;
        public int memoryBank;
        public byte[] data;
        public short tagReply;

        public Fields(long wordPtr, byte[] pwd, int memoryBank, byte[] data, short tagReply) {
            this.wordPtr = wordPtr;
            this.pwd = pwd;
            this.memoryBank = memoryBank;
            this.data = data;
            this.tagReply = tagReply;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GEN2_BLOCKWRITE, pFields);
    }
}
