package com.drametix.stuhflBridge;

/**
 * Pairs a blf/coding selection with one rx filter byte for the native get and set calls.
 */
public class BR_ST25RU3993_Gb29768_RxFilter {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * <b>Defines the BLF value with the range in kilohertz. <br></b>
         */
        public int blf;
        /**
         * <b>Defines the coding parameter.</b>
         */
        public int coding;
        /**
         * <b> Define the value of rx filter cutoff frequency</b>
         * This unit is Hz.
         */
        public byte value;

        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param blf
         * <b>Defines the BLF value with the range in kilohertz</b><br>
         * @param coding
         * <b>Defines the coding parameter.</b>
         * <br>
         *
         * @param value
         * <b> Define the value of rx filter cutoff frequency</b>
         */
        public Fields(int blf, int coding, byte value) {
            super();
            this.blf = blf;
            this.coding = coding;
            // value is a signed byte, so anything above 127 must be cast and then reads back
            // negative: (byte)200 is -56.
            this.value = value;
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
          return value == other.value;
        }

        /**
         * <b>Ensures that objects of this type work correctly in hash-based collections</b><p>
         *
         * @return The hash code for the object.
         */
        @Override
        public int hashCode()
        {
            // The byte value is sign-extended before the addition, so a negative byte lowers the
            // hash.
            return ((31 + blf) * 31 + coding) * 31 + value;
        }

        private BR_ST25RU3993_Gb29768_RxFilter getOuterType() {
            return BR_ST25RU3993_Gb29768_RxFilter.this;
        }
    } // Gb29768_Rx_Filter


    protected native int _Get_Gb29768_RxFilter(Fields pFields);
    protected native int _Set_Gb29768_RxFilter(Fields pFields);
}
