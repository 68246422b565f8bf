// Stand-in for the native STUHFL bridge class BR_VersionInfo (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_VersionInfo {

    protected byte[] swBytes = new byte[64];
    protected byte[] hwBytes = new byte[64];
    protected byte[] fwBytes = new byte[64];

    protected int _GetBoardInfo(byte[] sw, byte[] hw, byte[] fw) {
        return BR_Link.getBytes(BR_Link.GROUP_DL, BR_Link.PARAM_BOARD_INFO, sw, hw, fw);
    }
}
