// Stand-in for the native STUHFL bridge class BR_ST25RU3993_FreqHop (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_FreqHop {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int maxSendingTime;
        public int minSendingTime;
        public int mode;

        public Fields(int maxSendingTime, int minSendingTime, int mode) {
            this.maxSendingTime = maxSendingTime;
            this.minSendingTime = minSendingTime;
            this.mode = mode;
        }
    }

    protected int _Get_FreqHop(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_FREQ_HOP, pFields);
    }

    protected int _Set_FreqHop(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_FREQ_HOP, pFields);
    }
}
