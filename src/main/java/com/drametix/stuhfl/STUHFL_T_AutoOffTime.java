package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_AutoOffTime;

/**
 * Represents the time after which an idle reader switches itself off.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_AutoOffTime para = new STUHFL_T_AutoOffTime();<br>
 *      para.autoOffTime = minutes;<br>
 *      retCode = para.commit();<br>
 *
 * STUHFL_T_AutoOffTime para = new STUHFL_T_AutoOffTime();<br>
 *      retCode = para.fetch();<br>
 * </PRE>
 *
 */
public class STUHFL_T_AutoOffTime extends BR_AutoOffTime {

	/**
	 * Auto off time in minutes, 0 = never, sent as one byte
	 */
	public int autoOffTime;


	public STUHFL_T_AutoOffTime() {
		super();
		this.autoOffTime = 0;
	}


	/**
	 * Write all fields of the object back to the reader.
	 *
	 * @return Return code. See RET_CODE for possible return values. <br>
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		return STUHFL_E.RET_CODE.int2Enum(_Set_AutoOffTime(new byte[]{(byte) autoOffTime}));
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

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_AutoOffTime(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			this.autoOffTime = param[0] & 0xFF;
		}
		return retValue;
	}

	@Override
	public String toString() {
		return "STUHFL_T_AutoOffTime [autoOffTime=" + autoOffTime + "]";
	}
}
