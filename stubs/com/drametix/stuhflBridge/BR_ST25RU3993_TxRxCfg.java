// Stand-in for the native STUHFL bridge class BR_ST25RU3993_TxRxCfg (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_TxRxCfg {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public byte txOutputLevel;
        public byte rxSensitivity;
        public int usedAntenna;
        public int alternateAntennaInterval;
        public short rfu;

        public Fields(byte txOutputLevel, byte rxSensitivity, int usedAntenna, int alternateAntennaInterval, short rfu) {
            this.txOutputLevel = txOutputLevel;
            this.rxSensitivity = rxSensitivity;
            this.usedAntenna = usedAntenna;
            this.alternateAntennaInterval = alternateAntennaInterval;
            this.rfu = rfu;
        }
    }

    protected int _Get_TxRxCfg(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_TXRX_CFG, pFields);
    }

    protected int _Set_TxRxCfg(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_TXRX_CFG, pFields);
    }
}
