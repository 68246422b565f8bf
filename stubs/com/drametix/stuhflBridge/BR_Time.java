// Stand-in for the native STUHFL bridge class BR_Time (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Time {

    /** year - 2000, month, day, hour, minute, second */
    protected byte[] timeBytes = new byte[6];

    protected int _GetTime(byte[] param) {
        return BR_Link.getBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_TIME, param);
    }

    protected int _SetTime(byte[] param) {
        return BR_Link.setBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_TIME, param);
    }
}
