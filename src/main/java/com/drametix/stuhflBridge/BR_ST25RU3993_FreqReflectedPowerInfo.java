package com.drametix.stuhflBridge;

/**
 * Carries the frequency and reflected I/Q values for the native _Get_FreqReflectedPower call.
 * Fields is an inner, non-static class, so it can only be created from an instance of this class
 * (owner.new Fields()) and holds a reference to that owner.
 */
public class BR_ST25RU3993_FreqReflectedPowerInfo {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * the current setting of ST25RU3993 frequency in kilohertz. <br>
         * (Usually the setting of Fxtal/2(=26000/2=13000))
         */
        public long         frequency;
        public boolean      applyTunerSetting;
        /**
         * the pair of the estimated I & Q representing the field strength and phase of the reflected power on the antenna terminal in percent.
         * <li> Refer to BR_ST25RU3993.calibrateAntenna() function.
         * <li><b>unit : %</b>
         */
        public short        reflectedI, reflectedQ;;

        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param frequency
         * the current setting of ST25RU3993 frequency in kilohertz. <br>
         * (Usually the setting of Fxtal/2(=26000/2=13000))
         * @param applyTunerSetting
         *
         * @param reflectedI
         * the pair of the estimated I & Q representing the field strength and phase of the reflected power on the antenna terminal in percent.
         * <li> Refer to BR_ST25RU3993.calibrateAntenna() function.
         * <li><b>unit : %</b>
         *
         */
        public Fields(long frequency, boolean applyTunerSetting, short reflectedI, short reflectedQ) {
            super();
            this.frequency = frequency;
            this.applyTunerSetting = applyTunerSetting;
            this.reflectedI = reflectedI;
            this.reflectedQ = reflectedQ;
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
          // getClass() is used rather than instanceof, so an instance of a subclass of Fields is
          // never equal to a plain Fields.
          if(obj==null || this.getClass() != obj.getClass()) return false;
          Fields other = (Fields) obj;
          if(applyTunerSetting != other.applyTunerSetting) return false;
          if(frequency != other.frequency) return false;
          if(reflectedI != other.reflectedI) return false;
          return reflectedQ == other.reflectedQ;
        }

        /**
         * <b>Ensures that objects of this type work correctly in hash-based collections</b><p>
         *
         * @return The hash code for the object.
         */
        @Override
        public int hashCode()
        {
            // Booleans contribute 1231 or 1237, the same values Boolean.hashCode uses.
            int result = (31 * 31 + (applyTunerSetting ? 1231 : 1237)) * 31;
            // The long is folded to 32 bits the way Long.hashCode does: a value such as 13000 fits
            // in the low word, so it adds 13000 unchanged. The shorts are sign-extended before
            // they are added.
            return ((result + (int) (frequency ^ (frequency >>> 32))) * 31 + reflectedI) * 31 + reflectedQ;
        }

        private BR_ST25RU3993_FreqReflectedPowerInfo getOuterType() {
            return BR_ST25RU3993_FreqReflectedPowerInfo.this;
        }

    } // Field


    protected native int _Get_FreqReflectedPower(Fields pFields);

}
