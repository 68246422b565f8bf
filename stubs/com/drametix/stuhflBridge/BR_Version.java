// Stand-in for the native STUHFL bridge class BR_Version (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Version {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public byte major;
        public byte minor;
        public byte micro;
        public byte nano;

        public Fields() {
        }

        public Fields(byte major, byte minor, byte micro, byte nano) {
            this.major = major;
            this.minor = minor;
            this.micro = micro;
            this.nano = nano;
        }
    }

    /** Version of this library build (the stand-in). */
    private static final byte[] LIB_VERSION = {1, 0, 0, 0};

    protected int _GetBoardVersion(Fields sw, Fields hw) {
        byte[] s = new byte[4];
        byte[] h = new byte[4];
        int ret = BR_Link.getBytes(BR_Link.GROUP_DL, BR_Link.PARAM_BOARD_VERSION, s, h);
        if (ret == BR_Link.RET_NONE) {
            sw.major = s[0];
            sw.minor = s[1];
            sw.micro = s[2];
            sw.nano = s[3];
            hw.major = h[0];
            hw.minor = h[1];
            hw.micro = h[2];
            hw.nano = h[3];
        }
        return ret;
    }

    protected int _STUHFL_F_GetLibVersion(Fields lib) {
        lib.major = LIB_VERSION[0];
        lib.minor = LIB_VERSION[1];
        lib.micro = LIB_VERSION[2];
        lib.nano = LIB_VERSION[3];
        return BR_Link.RET_NONE;
    }
}
