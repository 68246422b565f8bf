// Stand-in for the native STUHFL bridge class BR_ST25RU3993_TuningCaps (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_TuningCaps {

    /** Tuning capacitor settings of one channel. */
    public static class STUHFL_T_ST25RU3993_Caps {
        public short cin;
        public short clen;
        public short cout;

        public STUHFL_T_ST25RU3993_Caps() {
        }

        public STUHFL_T_ST25RU3993_Caps(short cin, short clen, short cout) {
            this.cin = cin;
            this.clen = clen;
            this.cout = cout;
        }

        @Override
        public String toString() {
            return "[cin=" + cin + ", clen=" + clen + ", cout=" + cout + "]";
        }
    }

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int antenna;
        public short channelListIdx;
        public STUHFL_T_ST25RU3993_Caps caps;

        public Fields(int antenna, short channelListIdx, STUHFL_T_ST25RU3993_Caps caps) {
            this.antenna = antenna;
            this.channelListIdx = channelListIdx;
            this.caps = caps;
        }
    }

    protected int _Get_TuningCaps(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_TUNING_CAPS, pFields);
    }

    protected int _Set_TuningCaps(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_TUNING_CAPS, pFields);
    }
}
