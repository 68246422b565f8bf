// Stand-in for the native STUHFL bridge class BR_DataTerminator (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_DataTerminator {

    protected int _Get_DataTerminator(byte[] param) {
        return BR_Link.getBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_DATA_TERMINATOR, param);
    }

    protected int _Set_DataTerminator(byte[] param) {
        return BR_Link.setBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_DATA_TERMINATOR, param);
    }
}
