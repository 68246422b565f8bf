// Stand-in for the native STUHFL bridge class BR_FactoryReset (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_FactoryReset {

    protected int _Exec_FactoryReset() {
        return BR_Link.execParam(BR_Link.GROUP_RP902, BR_Link.PARAM_FACTORY_RESET);
    }
}
