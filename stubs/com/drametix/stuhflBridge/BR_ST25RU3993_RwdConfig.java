// Stand-in for the native STUHFL bridge class BR_ST25RU3993_RwdConfig (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_RwdConfig {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int id;
        public int value;

        public Fields(int id, int value) {
            this.id = id;
            this.value = value;
        }
    }

    protected int _Get_RwdCfg(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_RWD_CFG, pFields);
    }

    protected int _Set_RwdCfg(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_RWD_CFG, pFields);
    }
}
