// Stand-in for the native STUHFL bridge class BR_ST25RU3993_PowerAmplifierCfg (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_PowerAmplifierCfg {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public boolean external;

        public Fields(boolean external) {
            this.external = external;
        }
    }

    protected int _Get_PowerAmplifierCfg(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_PA_CFG, pFields);
    }

    protected int _Set_PowerAmplifierCfg(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_PA_CFG, pFields);
    }
}
