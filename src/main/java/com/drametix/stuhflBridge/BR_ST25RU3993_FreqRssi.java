package com.drametix.stuhflBridge;

/**
 * Carries a frequency and the rssiLogI/rssiLogQ pair for the native _Get_FreqRSSI call. Fields is
 * an inner class and needs an owning instance to be created.
 */
public class BR_ST25RU3993_FreqRssi {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * the current frequency in kilohertz. <br>
         *
         */
        public long         frequency;
        /**
         * the pair of the RSSI and Q representing the field strength and phase of the reflected power on the antenna terminal in percent.
         * <li> Refer to BR_ST25RU3993.calibrateAntenna() function.
         * <li><b>unit : %</b>
         */
        public short        rssiLogI, rssiLogQ;;

        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param frequency
         * the current frequency in kilohertz. <br>
         * @param rssiLogI
         * the pair of the RSSI and Q representing the field strength and phase of the reflected power on the antenna terminal in percent.
         * <li> Refer to BR_ST25RU3993.calibrateAntenna() function.
         * <li><b>unit : %</b>
         * @param rssiLogQ
         *
         */
        public Fields(long frequency, short rssiLogI, short rssiLogQ) {
            super();
            this.frequency = frequency;
            this.rssiLogI = rssiLogI;
            this.rssiLogQ = rssiLogQ;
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
          // A field added to Fields has to be added here, in hashCode and in the constructor
          // together.
          if(frequency != other.frequency) return false;
          if(rssiLogI != other.rssiLogI) return false;
          return rssiLogQ == other.rssiLogQ;
        }

        /**
         * <b>Ensures that objects of this type work correctly in hash-based collections</b><p>
         *
         * @return The hash code for the object.
         */
        @Override
        public int hashCode()
        {
            int result = 31;
            // frequency is folded as Long.hashCode does. The shorts are sign-extended, so a
            // reading of -1 adds -1 before the next multiply by 31.
            return ((result + (int) (frequency ^ (frequency >>> 32))) * 31 + rssiLogI) * 31 + rssiLogQ;
        }

        private BR_ST25RU3993_FreqRssi getOuterType() {
            return BR_ST25RU3993_FreqRssi.this;
        }

    } // Field


    /**
     * Native method: it throws UnsatisfiedLinkError if its library has not been loaded when it is
     * called.
     */
    protected native int _Get_FreqRSSI(Fields pFields);

}
