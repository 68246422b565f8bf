package com.drametix.stuhflBridge;

/**
 * Each field is an index into the value lists in the field docs, not a physical value: blf 1 means
 * 500kHz, not 1 kHz. The no-arg constructor leaves all four at 0, which per those lists means a
 * short preamble, 250kHz, FM0 and 12Tc.
 */
public class BR_ST25RU3993_Gb29768_ProtocolCfg {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * <b>Extends/disable preamble to improve reader/tag synchronization.</b>
         * <li>0: generate a short preamble.
         * <li>1: generate a long preamble for synchronizing the reader frame timing with the tag.
         */
        public int trext;
        /**
         * <b>Backscatter link frequency (BLF) of the signal transmitted by the tag.</b>
         * <li>0: 250kHz<br>
         * <li>1: 500kHz<br>
         * <li>2: 1.0MHz<br>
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
         * <b>This defines the value of Tc, used in data communication with the tag.</b>
         * <li>0 : 12Tc <br>
         * <li>1 : 14Tc <br>
         * <li>2 : 16Tc <br>
         * <li>3 : 18Tc <br>
         * <li>4 : 20Tc <br>
         */
        public int tc;


        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param trext
         * <b>Extends/disable preamble to improve reader/tag synchronization.</b>
         * <li>0: generate a short preamble.
         * <li>1: generate a long preamble for synchronizing the reader frame timing with the tag.
         * @param blf
         * <b>Backscatter link frequency (BLF) of the signal transmitted by the tag.</b>
         * <li>0: 250kHz<br>
         * <li>1: 500kHz<br>
         * <li>2: 1.0MHz<br>
         * @param coding
         * <b>This defines the value of coding, used in data communication with the tag.</b>
         * <li>0: FM0 mode <br>
         * <li>1: Miller2 mode <br>
         * <li>2: Miller4 mode <br>
         * <li>3: Miller8 mode <br>
         * @param tc
         * <b>This defines the value of Tc, used in data communication with the tag.</b>
         * <li>0 : 12Tc <br>
         * <li>1 : 14Tc <br>
         * <li>2 : 16Tc <br>
         * <li>3 : 18Tc <br>
         * <li>4 : 20Tc <br>
         */
        public Fields(int trext, int blf, int coding, int tc) {
            // The argument order is (trext, blf, coding, tc). The Gen2 protocol class takes trext
            // last, so code moved between the two must reorder the arguments.
            super();
            this.trext = trext;
            this.blf = blf;
            this.coding = coding;
            this.tc = tc;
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
          if(tc != other.tc) return false;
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
            // Terms are summed in alphabetical field order (blf, coding, tc, trext), not in the
            // constructor's order.
            return (((31 * 31 + blf) * 31 + coding) * 31 + tc) * 31 + trext;
        }

        private BR_ST25RU3993_Gb29768_ProtocolCfg getOuterType() {
            return BR_ST25RU3993_Gb29768_ProtocolCfg.this;
        }
    } // Protocol_Cfg


    /**
     * Both native calls take this same Fields type. They throw UnsatisfiedLinkError if the library
     * is not loaded.
     */
    protected native int _Get_Gb29768_Protocol_Cfg(Fields pFields);
    protected native int _Set_Gb29768_Protocol_Cfg(Fields pFields);
}
