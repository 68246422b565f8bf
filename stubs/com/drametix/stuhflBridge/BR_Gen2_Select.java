// Stand-in for the native STUHFL bridge class BR_Gen2_Select (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gen2_Select {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int mode;
        public int target;
        public short action;
        public int memoryBank;
        public byte[] mask;
        public long maskBitPointer;
        public short maskBitLength;
        public short truncation;

        public Fields(int mode, int target, short action, int memoryBank, byte[] mask, long maskBitPointer, short maskBitLength, short truncation) {
            this.mode = mode;
            this.target = target;
            this.action = action;
            this.memoryBank = memoryBank;
            this.mask = mask;
            this.maskBitPointer = maskBitPointer;
            this.maskBitLength = maskBitLength;
            this.truncation = truncation;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GEN2_SELECT, pFields);
    }
}
