// Stand-in for the native STUHFL bridge class BR_OperatingMode (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_OperatingMode {

    protected int _Get_OperatingMode(byte[] param) {
        return BR_Link.getBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_OPERATING_MODE, param);
    }

    protected int _Set_OperatingMode(byte[] param) {
        return BR_Link.setBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_OPERATING_MODE, param);
    }
}
