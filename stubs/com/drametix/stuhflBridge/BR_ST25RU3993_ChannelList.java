// Stand-in for the native STUHFL bridge class BR_ST25RU3993_ChannelList (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_ChannelList {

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

    /** One channel: frequency in kHz and its tuning caps. */
    public static class STUHFL_T_ST25RU3993_ChannelItem {
        public long frequency;
        public STUHFL_T_ST25RU3993_Caps caps;

        private STUHFL_T_ST25RU3993_ChannelItem() {
            this.caps = new STUHFL_T_ST25RU3993_Caps();
        }

        public STUHFL_T_ST25RU3993_ChannelItem(long frequency, short cin, short clen, short cout) {
            this.frequency = frequency;
            this.caps = new STUHFL_T_ST25RU3993_Caps(cin, clen, cout);
        }

        @Override
        public String toString() {
            return "[frequency=" + frequency + ", caps=" + caps + "]";
        }
    }

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int antenna;
        public boolean persistent;
        public short activeChannelListIdx;
        public STUHFL_T_ST25RU3993_ChannelItem[] items;

        public Fields(int antenna, boolean persistent, short activeChannelListIdx, STUHFL_T_ST25RU3993_ChannelItem[] items) {
            this.antenna = antenna;
            this.persistent = persistent;
            this.activeChannelListIdx = activeChannelListIdx;
            this.items = items;
        }
    }

    protected int _Get_ChannelList(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_CHANNEL_LIST, pFields);
    }

    protected int _Set_ChannelList(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_CHANNEL_LIST, pFields);
    }

    /** Tunes one channel (tuneAll false) or the whole active list. */
    protected int _Tune(boolean interAntennaTune, boolean applyCalibration, short channelListIdx, int antenna, int algorithm, boolean tuneAll) {
        java.util.Map<String, Object> tune = new java.util.LinkedHashMap<>();
        tune.put("interAntennaTune", interAntennaTune);
        tune.put("applyCalibration", applyCalibration);
        tune.put("channelListIdx", channelListIdx);
        tune.put("antenna", antenna);
        tune.put("algorithm", algorithm);
        tune.put("tuneAll", tuneAll);
        return BR_Link.transact(BR_Link.GROUP_DL, BR_Link.CODE_TUNE, BR_Record.fromMap(tune), null);
    }
}
