// Stand-in for the native STUHFL bridge class BR_Gen2_Lock (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gen2_Lock {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public byte[] mask;
        public byte[] pwd;
        public short tagReply;

        public Fields(byte[] mask, byte[] pwd, short tagReply) {
            this.mask = mask;
            this.pwd = pwd;
            this.tagReply = tagReply;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GEN2_LOCK, pFields);
    }
}
