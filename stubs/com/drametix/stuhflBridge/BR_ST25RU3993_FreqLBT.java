// Stand-in for the native STUHFL bridge class BR_ST25RU3993_FreqLBT (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_FreqLBT {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int listeningTime;
        public int idleTime;
        public short rssiLogThreshold;
        public boolean skipLBTcheck;

        public Fields(int listeningTime, int idleTime, short rssiLogThreshold, boolean skipLBTcheck) {
            this.listeningTime = listeningTime;
            this.idleTime = idleTime;
            this.rssiLogThreshold = rssiLogThreshold;
            this.skipLBTcheck = skipLBTcheck;
        }
    }

    protected int _Get_FreqLBT(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_FREQ_LBT, pFields);
    }

    protected int _Set_FreqLBT(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_FREQ_LBT, pFields);
    }
}
