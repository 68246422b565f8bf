/*
 * Holds an antenna power mode, timeout and frequency for the bridge. commit() sends the current
 * values through _Set_AntennaPower. fetch() passes a Fields object built from the current values
 * to _Get_AntennaPower and, only on NONE, overwrites all three fields from what that object then
 * holds. Both return IO without a call when disconnected.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_AntennaPower;

public class STUHFL_T_ST25RU3993_AntennaPower extends BR_ST25RU3993_AntennaPower {

	public STUHFL_E.ANTENNA_POWER_MODE mode;
	public int timeout;
	public long frequency;

	/**
	 * Defaults are OFF with no timeout; 865700 is also one of the EUROPE channel frequencies.
	 */
	public STUHFL_T_ST25RU3993_AntennaPower() {
        this.mode = STUHFL_E.ANTENNA_POWER_MODE.OFF;
        this.timeout = 0;
        this.frequency = 865700L;
    }

	public STUHFL_T_ST25RU3993_AntennaPower(
			STUHFL_E.ANTENNA_POWER_MODE mode,
			int timeout,
			long frequency) {
        this.mode = mode;
        this.timeout = timeout;
        this.frequency = frequency;
    }

	public STUHFL_T_ST25RU3993_AntennaPower(STUHFL_T_ST25RU3993_AntennaPower other) {
        this.mode = other.mode;
        this.timeout = other.timeout;
        this.frequency = other.frequency;
    }

	private void applyFields(Fields fields) {
		this.mode = STUHFL_E.ANTENNA_POWER_MODE.int2Enum(fields.mode);
		this.timeout = fields.timeout;
		this.frequency = fields.frequency;
	}

	private Fields toFields() {
		Fields fields = new Fields(this.mode.toInt(), this.timeout, this.frequency);
		return fields;
	}

	public STUHFL_E.RET_CODE commit() {
        if (!STUHFL.getInstance().isConnected())
            return STUHFL_E.RET_CODE.IO;
        return STUHFL_E.RET_CODE.int2Enum(this._Set_AntennaPower(toFields()));
    }

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		// Because the fields are written back only on NONE, a failed fetch leaves the object
		// exactly as it was.
		Fields fields = toFields();
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Get_AntennaPower(fields));
		if (ret == STUHFL_E.RET_CODE.NONE) {
			applyFields(fields);
		}
		return ret;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Antenna_Power [mode=" + this.mode + ", timeout=" + this.timeout + ", frequency=" + this.frequency + "]";
	}
}
