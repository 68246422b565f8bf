// Stand-in for the native STUHFL bridge class BR_ST25RU3993_AntennaPower (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_AntennaPower {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int mode;
        public int timeout;
        public long frequency;

        public Fields(int mode, int timeout, long frequency) {
            this.mode = mode;
            this.timeout = timeout;
            this.frequency = frequency;
        }
    }

    protected int _Get_AntennaPower(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_ANTENNA_POWER, pFields);
    }

    protected int _Set_AntennaPower(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_ANTENNA_POWER, pFields);
    }
}
