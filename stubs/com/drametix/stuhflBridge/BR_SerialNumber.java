// Stand-in for the native STUHFL bridge class BR_SerialNumber (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_SerialNumber {

    protected byte[] serialNumberBytes = new byte[32];

    protected int _Get_SerialNumber(byte[] param) {
        return BR_Link.getBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_SERIAL_NUMBER, param);
    }
}
