package com.drametix.stuhflBridge;

/**
 * Groups the Gb29768 inventory settings for the native get and set calls: auto tuning, adaptive
 * sensitivity, query parameters, anti-collision thresholds and TID reading. The no-arg constructor
 * leaves every field 0 or false. That makes autoTuning_level 0, below its documented range of 1~3,
 * so set it before calling the setter.
 */
public class BR_ST25RU3993_Gb29768_InventoryCfg {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * <b>the interval between autoTuning (in seconds) when enable_tuning is true.</b>
         * <li>0 : always autoTuning.
         * <li>1~255 : interval time.
         * <li>range:0-255 seconds
         * <li><b>unit: seconds</b>
         */
        public int autoTuning_interval;
        /**
         * <b>This is an adaptive level that is used along with enable_tuning.</b>
         * <li>The level <b>1</b> holds the reflecting power of the antenna and the measurement method remains same for the whole inventory
         * <li>The level <b>2</b> holds the reflecting power of the antenna but if the value changed, the next reading will include tuning
         * <li>The level <b>3</b> deactivates the reflecting power of the antenna and it is measured whenever the value changed.
         * <li>range: 1 ~ 3.
         * <li><b>unit: level</b>
         */
        public short autoTuning_level;
        /**
         * <b>This is a algorithm that is used along with enable_tuning.</b>
         * <li>0 : frequency offset tuning method is used.
         * <li>1 : the emulation of multi-dipole tuning method based on Impinj Impinj M750
         * <li>2 : the emulation of multi-dipole tuning method based on Impinj Impinj M770
         * <li>3 : the simple multi-dipole tuning method
         * <li>4 : the other method
         */
        public int autoTuning_algorithm;
        /**
         * <b>Enables tuning algorithm to prevent a false-positive inventory detection.</b>
         * <li>Inventory operation by using the tuning method can cause a false-positive inventory detection
         * in an actual industrial setting, especially when Impinj Monza X tags with the product/model
         * number, XM2308 are used. With this feature enabled, the tuning algorithm detects a response
         * that appears to be a false-positive inventory detection, avoid acknowledging the tags and
         * improve the detection rate.
         */
        public boolean autoTuning_falsePositiveDetection;
        /**
         * <b>This is the interval of time to clear the frequency tuning offset dictionary by the adaptive sensitivity manager (in seconds)</b>
         * <li>0 : disable.
         * <li>range:0-255 seconds
         * <li><b>unit: seconds</b>
         */
        public int adaptiveSensitivity_interval;
        /**
         * This flag sits beside adaptiveSensitivity_interval, whose value 0 already means
         * disabled. Both are passed on as they are.
         */
        public boolean adaptiveSensitivity_enable;
        public int queryParams_condition;
        public int queryParams_session;
        /**
         * This affects the abTransition parameter of the QUERY command.
         * <li>0 : Target A
         * <li>1 : Target B
         * <li>2 : Alternate between Target A and Target B
         * <li>3 : Invalid(N/A)
         */
        public int queryParams_target;
        /**
         * - Setting this parameter to <b>true</b> will override the target indicator.
         */
        public boolean queryParams_toggleTarget;
        /** Enables the target depletion mode. */
        public boolean queryParams_targetDepletionMode;
        /**
         * for an end threshold for an inventory operation.
         * <li> For 'TRANSPARENT_MODE', Number of consecutive no tags rounds for an inventory operation to stop if no tag is found
         */
        public int antiCollision_endThreshold;
        /**
         * for an cnn threshold for an inventory operation.
         * <li> For 'TRANSPARENT_MODE', Number of consecutive no tags rounds for an inventory operation to stop if no tag is found
         */
        public int antiCollision_ccnThreshold;
        /**
         * for an cin threshold for an inventory operation.
         * <li> For 'TRANSPARENT_MODE', Number of consecutive no tags rounds for an inventory operation to stop if no tag is found
         */
        public int antiCollision_cinThreshold;
        /** - Option to read TID together with EPC ID
         *  <br> Tag Mask: 8 bits <i>(In this case, the first 8 bits in the TID are known to all tags)</i>
         *  <br> Tag Pattern: 0x8B
         */
        public boolean option_readTID;

        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param autoTuning_interval
         * <b>the interval between autoTuning (in seconds) when enable_tuning is true.</b>
         * <li>0 : always autoTuning.
         * <li>1~255 : interval time.
         * <li>range:0-255 seconds
         * <li><b>unit: seconds</b>
         * @param autoTuning_level
         * <b>This is an adaptive level that is used along with enable_tuning.</b>
         * <li>The level <b>1</b> holds the reflecting power of the antenna and the measurement method remains same for the whole inventory
         * <li>The level <b>2</b> holds the reflecting power of the antenna but if the value changed, the next reading will include tuning
         * <li>The level <b>3</b> deactivates the reflecting power of the antenna and it is measured whenever the value changed.
         * <li>range: 1 ~ 3.
         * <li><b>unit: level</b>
         * @param autoTuning_algorithm
         * <b>This is a algorithm that is used along with enable_tuning.</b>
         * <li>0 : frequency offset tuning method is used.
         * <li>1 : the emulation of multi-dipole tuning method based on Impinj Impinj M750
         * <li>2 : the emulation of multi-dipole tuning method based on Impinj Impinj M770
         * <li>3 : the simple multi-dipole tuning method
         * <li>4 : the other method
         * @param autoTuning_falsePositiveDetection
         * <b>Enables tuning algorithm to prevent a false-positive inventory detection.</b>
         * <li>Inventory operation by using the tuning method can cause a false-positive inventory detection
         * in an actual industrial setting, especially when Impinj Monza X tags with the product/model
         * number, XM2308 are used. With this feature enabled, the tuning algorithm detects a response
         * that appears to be a false-positive inventory detection, avoid acknowledging the tags and
         * improve the detection rate.
         *
         * @param adaptiveSensitivity_interval
         * <b>This is the interval of time to clear the frequency tuning offset dictionary by the adaptive sensitivity manager (in seconds)</b>
         * <li>0 : disable.
         * <li>range:0-255 seconds
         * <li><b>unit: seconds</b>
         * @param adaptiveSensitivity_enable
         * @param queryParams_condition
         * @param queryParams_session
         * @param queryParams_target
         * This affects the abTransition parameter of the QUERY command.
         * <li>0 : Target A
         * <li>1 : Target B
         * <li>2 : Alternate between Target A and Target B
         * <li>3 : Invalid(N/A)
         * @param queryParams_toggleTarget
         * - Setting this parameter to <b>true</b> will override the target indicator.
         * @param queryParams_targetDepletionMode
         * Enables the target depletion mode
         * @param antiCollision_endThreshold
         * for an end threshold for an inventory operation.
         * <li> For 'TRANSPARENT_MODE', Number of consecutive no tags rounds for an inventory operation to stop if no tag is found
         * @param antiCollision_ccnThreshold
         * for an cnn threshold for an inventory operation.
         * <li> For 'TRANSPARENT_MODE', Number of consecutive no tags rounds for an inventory operation to stop if no tag is found
         * @param antiCollision_cinThreshold
         * for an cin threshold for an inventory operation.
         * <li> For 'TRANSPARENT_MODE', Number of consecutive no tags rounds for an inventory operation to stop if no tag is found
         * @param option_readTID
         * - Option to read TID together with EPC ID
         *  <br> Tag Mask: 8 bits <i>(In this case, the first 8 bits in the TID are known to all tags)</i>
         *  <br> Tag Pattern: 0x8B <br>
         */
        public Fields(int autoTuning_interval, short autoTuning_level, int autoTuning_algorithm,
                boolean autoTuning_falsePositiveDetection, int adaptiveSensitivity_interval, boolean adaptiveSensitivity_enable,
                int queryParams_condition, int queryParams_session, int queryParams_target,
                boolean queryParams_toggleTarget, boolean queryParams_targetDepletionMode,
                int antiCollision_endThreshold, int antiCollision_ccnThreshold, int antiCollision_cinThreshold,
                boolean option_readTID) {
            // No range is checked here. An autoTuning_level outside 1~3, an interval above 255, or
            // queryParams_target 3 (documented as invalid) are all stored as given.
            super();
            this.autoTuning_interval = autoTuning_interval;
            // autoTuning_level is a short here but an int in the Gen2 configuration. An int
            // literal argument needs a (short) cast to match this constructor.
            this.autoTuning_level = autoTuning_level;
            this.autoTuning_algorithm = autoTuning_algorithm;
            this.autoTuning_falsePositiveDetection = autoTuning_falsePositiveDetection;
            this.adaptiveSensitivity_interval = adaptiveSensitivity_interval;
            this.adaptiveSensitivity_enable = adaptiveSensitivity_enable;
            this.queryParams_condition = queryParams_condition;
            this.queryParams_session = queryParams_session;
            this.queryParams_target = queryParams_target;
            this.queryParams_toggleTarget = queryParams_toggleTarget;
            this.queryParams_targetDepletionMode = queryParams_targetDepletionMode;
            // The three anti-collision thresholds are independent ints. They are stored without
            // any check on their values or on how they relate to each other.
            this.antiCollision_endThreshold = antiCollision_endThreshold;
            this.antiCollision_ccnThreshold = antiCollision_ccnThreshold;
            this.antiCollision_cinThreshold = antiCollision_cinThreshold;
            this.option_readTID = option_readTID;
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
          // The same object returns true at once. Null or a different runtime class returns false
          // before the cast, so the cast below cannot fail.
          if(obj==this) return true;
          if(obj==null || this.getClass() != obj.getClass()) return false;
          Fields other = (Fields) obj;
          // Fields are compared in alphabetical order, not declaration order. The order affects
          // only how soon a mismatch is found, not the result.
          if(adaptiveSensitivity_enable != other.adaptiveSensitivity_enable) return false;
          if(adaptiveSensitivity_interval != other.adaptiveSensitivity_interval) return false;
          if(antiCollision_ccnThreshold != other.antiCollision_ccnThreshold) return false;
          if(antiCollision_cinThreshold != other.antiCollision_cinThreshold) return false;
          if(antiCollision_endThreshold != other.antiCollision_endThreshold) return false;
          if(autoTuning_algorithm != other.autoTuning_algorithm) return false;
          if(autoTuning_falsePositiveDetection != other.autoTuning_falsePositiveDetection) return false;
          if(autoTuning_interval != other.autoTuning_interval) return false;
          if(autoTuning_level != other.autoTuning_level) return false;
          if(option_readTID != other.option_readTID) return false;
          if(queryParams_condition != other.queryParams_condition) return false;
          if(queryParams_session != other.queryParams_session) return false;
          if(queryParams_target != other.queryParams_target) return false;
          if(queryParams_targetDepletionMode != other.queryParams_targetDepletionMode) return false;
          return queryParams_toggleTarget == other.queryParams_toggleTarget;
        }

        /**
         * <b>Ensures that objects of this type work correctly in hash-based collections</b><p>
         *
         * @return The hash code for the object.
         */
        @Override
        public int hashCode()
        {
            // Each term is added to the running value times 31, so reordering the terms changes
            // the hash. All fifteen fields compared in equals appear here, and booleans add 1231
            // or 1237.
            return (((((((((((((((31) * 31 + (adaptiveSensitivity_enable ? 1231 : 1237)) * 31
                    + adaptiveSensitivity_interval) * 31 + antiCollision_ccnThreshold) * 31 + antiCollision_cinThreshold)
                    * 31 + antiCollision_endThreshold) * 31 + autoTuning_algorithm) * 31
                    + (autoTuning_falsePositiveDetection ? 1231 : 1237)) * 31 + autoTuning_interval) * 31
                    + autoTuning_level) * 31 + (option_readTID ? 1231 : 1237)) * 31 + queryParams_condition) * 31
                    + queryParams_session) * 31 + queryParams_target) * 31
                    + (queryParams_targetDepletionMode ? 1231 : 1237)) * 31 + (queryParams_toggleTarget ? 1231 : 1237);
        }

        /**
         * Gives access to the enclosing instance that this Fields was created from.
         */
        private BR_ST25RU3993_Gb29768_InventoryCfg getOuterType() {
            return BR_ST25RU3993_Gb29768_InventoryCfg.this;
        }

    } // Gb29768_InventoryCfg


    /**
     * Native methods: either one throws UnsatisfiedLinkError if its library is not loaded. The int
     * result is returned from native code as is.
     */
    protected native int _Get_Gb29768_Inventory_Cfg(Fields pFields);
    protected native int _Set_Gb29768_Inventory_Cfg(Fields pFields);
}
