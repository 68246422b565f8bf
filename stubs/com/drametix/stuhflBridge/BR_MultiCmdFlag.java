// Stand-in for the native STUHFL bridge class BR_MultiCmdFlag (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_MultiCmdFlag {

    /** check: wait for the reader's answer; otherwise the command goes out unanswered. */
    protected int _Set_MultiCmdFlag(byte[] param, boolean check) {
        byte[] payload = BR_Link.withId(BR_Link.PARAM_MULTI_CMD_FLAG, param);
        return check ? BR_Link.transact(BR_Link.GROUP_RP902, BR_Link.CODE_EXEC, payload, null)
                : BR_Link.post(BR_Link.GROUP_RP902, BR_Link.CODE_EXEC, payload);
    }
}
