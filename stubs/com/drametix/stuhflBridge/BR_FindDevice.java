// Stand-in for the native STUHFL bridge class BR_FindDevice (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_FindDevice {

    protected int _Set_FindDevice(byte[] param) {
        return BR_Link.setBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_FIND_DEVICE, param);
    }
}
