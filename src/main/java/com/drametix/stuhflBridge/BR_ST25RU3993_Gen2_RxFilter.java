package com.drametix.stuhflBridge;

/**
 * Pairs a blf/coding selection with one rx filter byte for the native Gen2 get and set calls. The
 * blf indices are not in ascending frequency order: 0 is 640kHz, and 1 to 4 run from 250kHz up to
 * 500kHz.
 */
public class BR_ST25RU3993_Gen2_RxFilter {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * <b>Defines the BLF value with the range in kilohertz. <br></b>
         * <li>0: 640kHz
         * <li>1: 250kHz
         * <li>2: 320kHz
         * <li>3: 400kHz
         * <li>4: 500kHz
         */
        public int blf;
        /**
         * <b>Defines the coding parameter.</b>
         * <li>0: FM0
         * <li>1: Miller2
         * <li>2: Miller4
         * <li>3: Miller8
         */
        public int coding;
        /**
         * <b> Define the value of rx filter cutoff frequency</b>
         * <li><b> This value is in units of Hz </b>
         */
        public byte value;

        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param blf
         * <b>Defines the BLF value with the range in kilohertz</b><br>
         * <li>0: 640kHz
         * <li>1: 250kHz
         * <li>2: 320kHz
         * <li>3: 400kHz
         * <li>4: 500kHz
         * @param coding
         * <b>Defines the coding parameter.</b>
         * <br>
         * <li>0: FM0
         * <li>1: Miller2
         * <li>2: Miller4
         * <li>3: Miller8
         * @param value
         * <b> Define the value of rx filter cutoff frequency</b>
         * <li><b> This value is in units of Hz </b>
         */
        public Fields(int blf, int coding, byte value) {
            super();
            this.blf = blf;
            this.coding = coding;
            // value is a signed byte, so a cutoff above 127 must be cast and reads back negative:
            // (byte)200 is -56.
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
            // The byte value is sign-extended before it is added, so a negative byte lowers the
            // hash.
            return ((31 * 31 + blf) * 31 + coding) * 31 + value;
        }

        private BR_ST25RU3993_Gen2_RxFilter getOuterType() {
            return BR_ST25RU3993_Gen2_RxFilter.this;
        }
    } // Gen2_Rx_Filter


    /**
     * The int result is returned from native code unchanged. Either call throws
     * UnsatisfiedLinkError if the library is not loaded.
     */
    protected native int _Get_Gen2_RxFilter(Fields pFields);
    protected native int _Set_Gen2_RxFilter(Fields pFields);
}
