package com.drametix.stuhflBridge;

/**
 * Groups blf, coding and the two filter bytes that are passed to the native get and set calls.
 */
public class BR_ST25RU3993_Gb29768_FilterCalibration {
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
         * <li><b> This value is in units of Hz </b>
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
            // The parameter order is highPass then lowPass, the reverse of the field declaration.
            // Swapping the two arguments silently swaps the filters.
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
            // Bytes are signed: a byte cast from 200 holds -56, and -56 is what equals compares
            // and what is added here.
            return (((31 * 31 + blf) * 31 + coding) * 31 + highPass) * 31 + lowPass;
        }

        private BR_ST25RU3993_Gb29768_FilterCalibration getOuterType() {
            return BR_ST25RU3993_Gb29768_FilterCalibration.this;
        }
    } // Gb29768_FilterCalibration


    /**
     * Both native calls take the same Fields type, and the int result comes straight from native
     * code.
     */
    protected native int _Get_Gb29768_FilterCalibration(Fields pFields);
    protected native int _Set_Gb29768_FilterCalibration(Fields pFields);
}
