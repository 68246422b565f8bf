package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_BatteryInfo;

/**
 * Shows the remaining battery charge of the reader.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_BatteryInfo para = new STUHFL_T_BatteryInfo();<br>
 *      retCode = para.fetch();<br>
 * </PRE>
 *
 */
public class STUHFL_T_BatteryInfo extends BR_BatteryInfo {

	/**
	 * Remaining charge in percent, as the byte the reader sends (read it masked with 0xFF)
	 */
	public byte batteryPercent;


	public STUHFL_T_BatteryInfo() {
		super();
		this.batteryPercent = 0;
	}


	/**
	 * Fetches all fields of the object from the reader.
	 *
	 * @return Return code. See RET_CODE for possible return values. <br>
	 */
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		byte[] param = new byte[1];

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_BatteryInfo(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			this.batteryPercent = param[0];
		}
		return retValue;
	}

	@Override
	public String toString() {
		return "STUHFL_T_BatteryInfo [batteryPercent=" + (batteryPercent & 0xFF) + "]";
	}
}
