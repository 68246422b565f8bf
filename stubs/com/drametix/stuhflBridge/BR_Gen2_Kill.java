// Stand-in for the native STUHFL bridge class BR_Gen2_Kill (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gen2_Kill {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public byte[] pwd;
        public short recommission;
        public short tagReply;

        public Fields(byte[] pwd, short recommission, short tagReply) {
            this.pwd = pwd;
            this.recommission = recommission;
            this.tagReply = tagReply;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GEN2_KILL, pFields);
    }
}
