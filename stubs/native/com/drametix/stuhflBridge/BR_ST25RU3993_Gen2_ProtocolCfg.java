// Stand-in copy of the first-commit BR_ST25RU3993_Gen2_ProtocolCfg: the same members, with Java bodies in place of
// the native methods, framing the call through BR_Link (see README: the first-commit file is
// left out of the build; this copy sits under stubs/native/ so that the exclude pattern
// of the first-commit file does not match it).
package com.drametix.stuhflBridge;

/**
 * Each field is an index into the value lists in the field docs. blf index 0 means 640kHz here,
 * unlike Gb29768, where 0 means 250kHz. The no-arg constructor leaves 6.25us tari, 640kHz, FM0 and
 * a short preamble.
 */
public class BR_ST25RU3993_Gen2_ProtocolCfg {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * <b>This defines the value of Tari, used in data communication with the reader.</b>
         * <li>0: 6.25us (160kbps) <br>
         * <li>1: 12.5us (80kbps) <br>
         * <li>2: 25us (40kbps) <br>
         */
        public int tari;
        /**
         * <b>Backscatter link frequency (BLF) of the signal transmitted by the tag.</b>
         * <li>0: 640kHz<br>
         * <li>1: 250kHz<br>
         * <li>2: 320kHz<br>
         * <li>3: 400kHz<br>
         * <li>4: 500kHz<br>
         */
        public int blf;
        /**
         * <b>This defines the value of coding, used in data communication with the tag.</b>
         * <li>0: FM0 mode <br>
         * <li>1: Miller2 mode <br>
         * <li>2: Miller4 mode <br>
         * <li>3: Miller8 mode <br>
         */
        public int coding;
        /**
         * <b>Extends/disable preamble to improve reader/tag synchronization.</b>
         * <li>0: generate a short preamble.
         * <li>1: generate a long preamble for synchronizing the reader frame timing with the tag.
         */
        public int trext;


        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param tari
         * <b>This defines the value of Tari, used in data communication with the reader.</b>
         * <li>0: 6.25us (160kbps) <br>
         * <li>1: 12.5us (80kbps) <br>
         * <li>2: 25us (40kbps) <br>
         * @param blf
         * <b>Backscatter link frequency (BLF) of the signal transmitted by the tag.</b>
         * <li>0: 640kHz<br>
         * <li>1: 250kHz<br>
         * <li>2: 320kHz<br>
         * <li>3: 400kHz<br>
         * <li>4: 500kHz<br>
         * @param coding
         * <b>This defines the value of coding, used in data communication with the tag.</b>
         * <li>0: FM0 mode <br>
         * <li>1: Miller2 mode <br>
         * <li>2: Miller4 mode <br>
         * <li>3: Miller8 mode <br>
         * @param trext
         * <b>Extends/disable preamble to improve reader/tag synchronization.</b>
         * <li>0: generate a short preamble.
         * <li>1: generate a long preamble for synchronizing the reader frame timing with the tag.
         */
        public Fields(int tari, int blf, int coding, int trext) {
            // The argument order is (tari, blf, coding, trext), with trext last. The Gb29768
            // protocol class takes trext first.
            super();
            this.tari = tari;
            this.blf = blf;
            this.coding = coding;
            this.trext = trext;
        }

        /**
         * <b>Compares this object to the specified object</b><p>
         *
         * @param obj the object to compare this object against
         *
         * @return <code>true</code> if the objects are the same; <code>false</code> otherwise.
         */
        @Override
        public boolean equals( Object obj)
        {
          if(obj==this) return true;
          if(obj==null || this.getClass() != obj.getClass()) return false;
          Fields other = (Fields) obj;
          if(blf != other.blf) return false;
          if(coding != other.coding) return false;
          if(tari != other.tari) return false;
          return trext == other.trext;
        }

        /**
         * <b>Ensures that objects of this type work correctly in hash-based collections</b><p>
         *
         * @return The hash code for the object.
         */
        @Override
        public int hashCode()
        {
            // Terms are summed in alphabetical field order (blf, coding, tari, trext), not in the
            // constructor's order.
            return (((31 * 31 + blf) * 31 + coding) * 31 + tari) * 31 + trext;
        }

        private BR_ST25RU3993_Gen2_ProtocolCfg getOuterType() {
            return BR_ST25RU3993_Gen2_ProtocolCfg.this;
        }
    } // Protocol_Cfg


    /**
     * Framed through BR_Link; the int result is the reply's status (a STUHFL_E.RET_CODE value).
     */
    protected int _Get_Gen2_ProtocolCfg(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_GEN2_PROTOCOL_CFG, pFields);
    }
    protected int _Set_Gen2_ProtocolCfg(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_GEN2_PROTOCOL_CFG, pFields);
    }
}
