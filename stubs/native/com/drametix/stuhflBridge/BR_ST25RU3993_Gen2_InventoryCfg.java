// Stand-in copy of the first-commit BR_ST25RU3993_Gen2_InventoryCfg: the same members, with Java bodies in place of
// the native methods, framing the call through BR_Link (see README: the first-commit file is
// left out of the build; this copy sits under stubs/native/ so that the exclude pattern
// of the first-commit file does not match it).
package com.drametix.stuhflBridge;

import java.util.Arrays;

/**
 * Groups the Gen2 inventory options, Q settings, C2/C1 mask arrays, auto tuning, query parameters
 * and adaptive sensitivity for the native get and set calls. The no-arg constructor leaves both
 * mask arrays null and every other field 0 or false.
 */
public class BR_ST25RU3993_Gen2_InventoryCfg {
    /** <b>Constructor parameter Object</b> */
    public class Fields {
        /**
         * <b>- Fast operation mode with a reduced USB I/O time</b>: <br>
         * <li><b>true</b> : Enable fast mode. In this mode, unnecessary things, such as performing
         * post-tag-read routines and saving the result to the FIFO memory, are not performed. <br>
         */
        public boolean option_fast;
        /**
         * - Automatically issues ACK when a tag responds. <br>
         * - If TID is not in selected range, Gen2V2 tags will not respond to query/ack command.
         */
        public boolean option_autoAck;
        /**
         * - Option to read TID together with EPC ID. (0: disabled / 1: enabled) <br>
         * - TID will be read from Gen2V2 tag only. (If TID is not in the selected range, gen2V2 tag will not respond to query/ack command)
         */
        public boolean option_readTID;
        /**
         * - Configures adaptive Q-algorithm. <br>
         * - If enabled, the inventory command is forced into force_channel_idx.
         */
        public boolean antiCollision_adaptiveQ;
        /**
         * - Sets the initial Q value for adaptive Q algo. <br>
         * - Unnecessary in fixed mode. <br>
         */
        public byte antiCollision_startQ;
        /**
         * - Sets the minimum and maximum Q value for adaptive Q algo. <br>
         * - Unnecessary in fixed mode. <br> <br>
         * - min: 0 (4 frame), max: 15 (32768 frame) / default is (0, 15)
         */
        public byte antiCollision_minQ, antiCollision_maxQ;
        /**
         * - Sets the number of consecutive increase counts before changing the Q value. <br>
         * - Unnecessary in fixed mode.
         */

        public byte antiCollision_options;
        /** - C2/C1, the Mask and Pattern used in 'Query' command. <br>
         * - The C2 and C1 is not applied if the mask length is 0.
         *
         * <li> Mask Bit ptr: the start address of EPC array/ address. <br>
         * <li> Mask bit len: the number of matching bit count. <br>
         * <li> Mask Byte: the mask pattern (leading 4 bits only) <br>
         * <li> Mask Byte pattern: the fixed tag pattern (lagging 4 bits only)
         */
        public byte[] antiCollision_C2 /*7 bytes*/, antiCollision_C1 /*7 bytes*/;
        public int autoTuning_interval;
        /**
         * autoTuning_level is an int here, while the Gb29768 configuration declares it as a short.
         */
        public int autoTuning_level;
        public int autoTuning_algorithm;
        public boolean autoTuning_falsePositiveDetection;
        public byte queryParams_sel;
        /**
         * 0: S0, 1: S1, 2: S2, 3: S3,
         */
        public int queryParams_session;
        /**
         * This affects the abTransition parameter of the QUERY command. <br>
         * 0: Target A, 1: Target B, 2: Alternate between Target A and Target B, 3: Invalid(N/A)
         */
        public int queryParams_target;
        /**
         * - Setting this parameter to <b>true</b> will override the target indicator.
         */
        public boolean queryParams_toggleTarget;
        /** Enables target depletion mode. */
        public boolean queryParams_targetDepletionMode;
        /**
         * adaptiveSensitivity_enable is kept apart from adaptiveSensitivity_interval, and both are
         * passed on as given.
         */
        public boolean adaptiveSensitivity_enable;
        public int adaptiveSensitivity_interval;

        /** default constructor **/
        public Fields() { }
        /**
         *
         * @param option_fast
         * <b>- Fast operation mode with a reduced USB I/O time</b>: <br>
         * <li><b>true</b> : Enable fast mode. In this mode, unnecessary things, such as performing
         * post-tag-read routines and saving the result to the FIFO memory, are not performed. <br>
         * @param option_autoAck
         * - Automatically issues ACK when a tag responds. <br>
         * - If TID is not in selected range, Gen2V2 tags will not respond to query/ack command.
         * @param option_readTID
         * - Option to read TID together with EPC ID. (0: disabled / 1: enabled) <br>
         * - TID will be read from Gen2V2 tag only. (If TID is not in the selected range, gen2V2 tag will not respond to query/ack command) <br>
         * @param antiCollision_adaptiveQ
         * - Configures adaptive Q-algorithm. <br>
         * - If enabled, the inventory command is forced into force_channel_idx.
         * @param antiCollision_startQ
         * - Sets the initial Q value for adaptive Q algo. <br>
         * - Unnecessary in fixed mode. <br>
         * @param antiCollision_minQ
         * - Sets the minimum and maximum Q value for adaptive Q algo. <br>
         * - Unnecessary in fixed mode. <br> <br>
         * - min: 0 (4 frame), max: 15 (32768 frame) / default is (0, 15) <br>
         * @param antiCollision_maxQ
         * @param antiCollision_options
         * - Sets the number of consecutive increase counts before changing the Q value. <br>
         * - Unnecessary in fixed mode. <br>
         * @param antiCollision_C2
         * - C2/C1, the Mask and Pattern used in 'Query' command. <br>
         * - The C2 and C1 is not applied if the mask length is 0. <br>
         *
         * <li> Mask Bit ptr: the start address of EPC array/ address. <br>
         * <li> Mask bit len: the number of matching bit count. <br>
         * <li> Mask Byte: the mask pattern (leading 4 bits only) <br>
         * <li> Mask Byte pattern: the fixed tag pattern (lagging 4 bits only)
         * @param antiCollision_C1
         * @param autoTuning_interval
         * @param autoTuning_level
         * @param autoTuning_algorithm
         * @param autoTuning_falsePositiveDetection
         * @param queryParams_sel
         * @param queryParams_session
         * 0: S0, 1: S1, 2: S2, 3: S3,
         * @param queryParams_target
         * This affects the abTransition parameter of the QUERY command. <br>
         * 0: Target A, 1: Target B, 2: Alternate between Target A and Target B, 3: Invalid(N/A)
         * @param queryParams_toggleTarget
         * - Setting this parameter to <b>true</b> will override the target indicator.
         * @param queryParams_targetDepletionMode
         * Enables target depletion mode.
         * @param adaptiveSensitivity_enable
         * @param adaptiveSensitivity_interval
         */
        public Fields(boolean option_fast, boolean option_autoAck, boolean option_readTID,
                boolean antiCollision_adaptiveQ, byte antiCollision_startQ, byte antiCollision_minQ,
                byte antiCollision_maxQ,byte antiCollision_options, byte[] antiCollision_C2,
                byte[] antiCollision_C1, int autoTuning_interval, int autoTuning_level,
                int autoTuning_algorithm, boolean autoTuning_falsePositiveDetection,
                byte queryParams_sel, int queryParams_session, int queryParams_target,
                boolean queryParams_toggleTarget, boolean queryParams_targetDepletionMode,
                boolean adaptiveSensitivity_enable, int adaptiveSensitivity_interval) {
            super();
            this.option_fast = option_fast;
            this.option_autoAck = option_autoAck;
            this.option_readTID = option_readTID;
            this.antiCollision_adaptiveQ = antiCollision_adaptiveQ;
            // startQ, minQ and maxQ are stored as given. Nothing here checks the 0~15 range or
            // that minQ <= startQ <= maxQ.
            this.antiCollision_startQ = antiCollision_startQ;
            this.antiCollision_minQ = antiCollision_minQ;
            this.antiCollision_maxQ = antiCollision_maxQ;
            this.antiCollision_options = antiCollision_options;
            // clone() gives this object its own copy, so later writes to the caller's array do not
            // show here. A null C2 or C1 argument throws NullPointerException. The array length is
            // not checked, so the 7-byte size noted on the field is up to the caller.
            this.antiCollision_C2 = antiCollision_C2.clone();
            this.antiCollision_C1 = antiCollision_C1.clone();
            this.autoTuning_interval = autoTuning_interval;
            this.autoTuning_level = autoTuning_level;
            this.autoTuning_algorithm = autoTuning_algorithm;
            this.autoTuning_falsePositiveDetection = autoTuning_falsePositiveDetection;
            this.queryParams_sel = queryParams_sel;
            this.queryParams_session = queryParams_session;
            this.queryParams_target = queryParams_target;
            this.queryParams_toggleTarget = queryParams_toggleTarget;
            this.queryParams_targetDepletionMode = queryParams_targetDepletionMode;
            this.adaptiveSensitivity_enable = adaptiveSensitivity_enable;
            this.adaptiveSensitivity_interval = adaptiveSensitivity_interval;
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
          if(adaptiveSensitivity_enable != other.adaptiveSensitivity_enable) return false;
          if(adaptiveSensitivity_interval != other.adaptiveSensitivity_interval) return false;
          // Arrays.equals compares contents and treats two null arrays as equal. Two objects built
          // by the no-arg constructor therefore compare equal on the masks.
          if(!Arrays.equals(antiCollision_C1, other.antiCollision_C1)) return false;
          if(!Arrays.equals(antiCollision_C2, other.antiCollision_C2)) return false;
          if(antiCollision_adaptiveQ != other.antiCollision_adaptiveQ) return false;
          if(antiCollision_maxQ != other.antiCollision_maxQ) return false;
          if(antiCollision_minQ != other.antiCollision_minQ) return false;
          if(antiCollision_options != other.antiCollision_options) return false;
          if(antiCollision_startQ != other.antiCollision_startQ) return false;
          if(autoTuning_algorithm != other.autoTuning_algorithm) return false;
          if(autoTuning_falsePositiveDetection != other.autoTuning_falsePositiveDetection) return false;
          if(autoTuning_interval != other.autoTuning_interval) return false;
          if(autoTuning_level != other.autoTuning_level) return false;
          if(option_autoAck != other.option_autoAck) return false;
          if(option_fast != other.option_fast) return false;
          if(option_readTID != other.option_readTID) return false;
          if(queryParams_sel != other.queryParams_sel) return false;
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
            // Arrays.hashCode hashes array contents and gives 0 for a null array, which keeps it
            // in line with the content comparison in equals. Booleans add 1231 or 1237.
            return (((((((((((((((((((((0 + 31) * 31 + (adaptiveSensitivity_enable ? 1231 : 1237)) * 31
                    + adaptiveSensitivity_interval) * 31 + Arrays.hashCode(antiCollision_C1)) * 31
                    + Arrays.hashCode(antiCollision_C2)) * 31 + (antiCollision_adaptiveQ ? 1231 : 1237)) * 31
                    + antiCollision_maxQ) * 31 + antiCollision_minQ) * 31 + antiCollision_options) * 31
                    + antiCollision_startQ) * 31 + autoTuning_algorithm) * 31
                    + (autoTuning_falsePositiveDetection ? 1231 : 1237)) * 31 + autoTuning_interval) * 31
                    + autoTuning_level) * 31 + (option_autoAck ? 1231 : 1237)) * 31 + (option_fast ? 1231 : 1237)) * 31
                    + (option_readTID ? 1231 : 1237)) * 31 + queryParams_sel) * 31 + queryParams_session) * 31
                    + queryParams_target) * 31 + (queryParams_targetDepletionMode ? 1231 : 1237)) * 31
                    + (queryParams_toggleTarget ? 1231 : 1237);
        }

        private BR_ST25RU3993_Gen2_InventoryCfg getOuterType() {
            return BR_ST25RU3993_Gen2_InventoryCfg.this;
        }

    } // Gen2_InventoryCfg


    /**
     * Framed through BR_Link; the int result is the reply's status (a STUHFL_E.RET_CODE value).
     */
    protected int _Get_Gen2_InventoryCfg(Fields pFields) {
        return BR_Link.getFields(BR_Link.GROUP_DL, BR_Link.PARAM_GEN2_INVENTORY_CFG, pFields);
    }
    protected int _Set_Gen2_InventoryCfg(Fields pFields) {
        return BR_Link.setFields(BR_Link.GROUP_DL, BR_Link.PARAM_GEN2_INVENTORY_CFG, pFields);
    }
}
