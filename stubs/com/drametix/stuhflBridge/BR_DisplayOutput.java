// Stand-in for the native STUHFL bridge class BR_DisplayOutput (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_DisplayOutput {

    protected int _Set_DisplayOutput(byte[] param) {
        return BR_Link.setBytes(BR_Link.GROUP_RP902, BR_Link.PARAM_DISPLAY_OUTPUT, param);
    }
}
