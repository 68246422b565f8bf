package com.drametix.stuhflBridge;

/**
 * Groups blf, coding and the low- and high-pass bytes for the native Gen2 filter calibration get
 * and set calls.
 */
public class BR_ST25RU3993_Gen2_FilterCalibration {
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
         * <b> Define the low-pass filter in units of frequency of magnetic field strength modulation depth</b>
         * This unit is Hz.
         */
        public byte lowPass, highPass;

        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param blf
         * <b>Defines the BLF value with the range in kilohertz</b><br>
         * @param coding
         * <b>Defines the coding parameter.</b>
         * <br>
         * @param highPass
         * @param lowPass
         */
        public Fields(int blf, int coding, byte highPass, byte lowPass) {
            // highPass comes before lowPass in the parameter list, the opposite of the field
            // declaration. Passing them in declaration order swaps the two filters.
            super();
            this.blf = blf;
            this.coding = coding;
            this.highPass = highPass;
            this.lowPass = lowPass;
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
          if(highPass != other.highPass) return false;
          return lowPass == other.lowPass;
        }

        /**
         * <b>Ensures that objects of this type work correctly in hash-based collections</b><p>
         *
         * @return The hash code for the object.
         */
        @Override
        public int hashCode()
        {
            // Terms follow the order blf, coding, highPass, lowPass. Both bytes are sign-extended,
            // so (byte)200 adds -56.
            return ((((31) * 31 + blf) * 31 + coding) * 31 + highPass) * 31 + lowPass;
        }

        private BR_ST25RU3993_Gen2_FilterCalibration getOuterType() {
            return BR_ST25RU3993_Gen2_FilterCalibration.this;
        }
    } // Gen2_FilterCalibration


    /**
     * The int result is returned from native code unchanged. Either call throws
     * UnsatisfiedLinkError if the library is not loaded.
     */
    protected native int _Get_Gen2_FilterCalibration(Fields pFields);
    protected native int _Set_Gen2_FilterCalibration(Fields pFields);
}
