// Stand-in for the native STUHFL bridge class BR_ST25RU3993_FreqProfile (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_FreqProfile {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int profile;
        public int minFrequency;
        public int maxFrequency;
        public int numFrequencies;

        public Fields(int profile, int minFrequency, int maxFrequency, int numFrequencies) {
            this.profile = profile;
            this.minFrequency = minFrequency;
            this.maxFrequency = maxFrequency;
            this.numFrequencies = numFrequencies;
        }
    }

    protected int _Get_FreqProfile(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_FREQ_PROFILE, pFields);
    }

    protected int _Set_FreqProfile(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_FREQ_PROFILE, pFields);
    }
}
