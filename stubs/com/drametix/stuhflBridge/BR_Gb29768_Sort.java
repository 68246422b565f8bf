// Stand-in for the native STUHFL bridge class BR_Gb29768_Sort (JNI): the same members, with Java bodies
// that frame the call through BR_Link.
package com.drametix.stuhflBridge;

public class BR_Gb29768_Sort {

    /** Parameter object handed to the bridge calls. */
    public static class Fields {
        public int mode;
        public int target;
        public int rule;
        public int memoryBank;
        public byte[] mask;
        public long maskBitPointer;
        public short maskBitLength;

        public Fields(int mode, int target, int rule, int memoryBank, byte[] mask, long maskBitPointer, short maskBitLength) {
            this.mode = mode;
            this.target = target;
            this.rule = rule;
            this.memoryBank = memoryBank;
            this.mask = mask;
            this.maskBitPointer = maskBitPointer;
            this.maskBitLength = maskBitLength;
        }
    }

    protected int _Exec(Fields pFields) {
        return BR_Link.exec(BR_Link.CODE_GB29768_SORT, pFields);
    }
}
