// Stand-in for the native STUHFL bridge class BR_AutoOffTime (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_AutoOffTime {

    protected int _Get_AutoOffTime(byte[] param) {
        return BR_Link.getBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_AUTO_OFF_TIME, param);
    }

    protected int _Set_AutoOffTime(byte[] param) {
        return BR_Link.setBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_AUTO_OFF_TIME, param);
    }
}
