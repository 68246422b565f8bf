// Stand-in for the native STUHFL bridge class BR_Temperature (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Temperature {

    protected int _Get_Temperature(byte[] param) {
        return BR_Link.getBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_TEMPERATURE, param);
    }
}
