// Stand-in for the native STUHFL bridge class BR_ST25RU3993_Register (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_ST25RU3993_Register {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public short addr;
        public byte data;
        public short[] addrMultiple;
        public byte[] dataMultiple;

        public Fields(short addr, byte data) {
            this.addr = addr;
            this.data = data;
        }

        public Fields(short[] addrMultiple, byte[] dataMultiple) {
            this.addrMultiple = addrMultiple;
            this.dataMultiple = dataMultiple;
        }
    }

    protected int _Get_Register(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_REGISTER, pFields);
    }

    protected int _Set_Register(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_REGISTER, pFields);
    }

    protected int _Get_RegisterMultiple(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_REGISTER_MULTIPLE, pFields);
    }

    protected int _Set_RegisterMultiple(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_REGISTER_MULTIPLE, pFields);
    }
}
