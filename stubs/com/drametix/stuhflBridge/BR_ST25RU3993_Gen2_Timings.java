// Stand-in for the native STUHFL bridge class BR_ST25RU3993_Gen2_Timings (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_Gen2_Timings {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int T4Min;

        public Fields(int T4Min) {
            this.T4Min = T4Min;
        }
    }

    protected int _Get_Gen2_Timings(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_GEN2_TIMINGS, pFields);
    }

    protected int _Set_Gen2_Timings(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_GEN2_TIMINGS, pFields);
    }
}
