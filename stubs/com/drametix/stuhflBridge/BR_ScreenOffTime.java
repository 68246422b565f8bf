// Stand-in for the native STUHFL bridge class BR_ScreenOffTime (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ScreenOffTime {

    protected int _Get_ScreenOffTime(byte[] param) {
        return BR_Link.getBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_SCREEN_OFF_TIME, param);
    }

    protected int _Set_ScreenOffTime(byte[] param) {
        return BR_Link.setBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_SCREEN_OFF_TIME, param);
    }
}
