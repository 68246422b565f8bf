package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ScreenOffTime;

/**
 * Shows the current reader screen off time.
 * Use this class like this:
 * <PRE>
 * STUHFL_T_ScreenOffTime screenOffTime = new STUHFL_T_ScreenOffTime();<br>
 * 		retCode = screenOffTime.fetch();<br>
 * 
 * STUHFL_T_ScreenOffTime screenOffTime = new STUHFL_T_ScreenOffTime();<br>
 * 		screenOffTime.{Minutes,Seconds} = param;<br>
 *      retCode = screenOffTime.commit();
 * </PRE>
 * 
 */
public class STUHFL_T_ScreenOffTime extends BR_ScreenOffTime {
	/**
	 * Minutes part of the screen off time<br>
	 */
	public int Minutes;			// rw

	/**
	 * Seconds part of the screen off time<br>
	 */
	public int Seconds;			// rw


	/**
	 * Both parts start at 0.
	 */
	public STUHFL_T_ScreenOffTime() {
		super();
		this.Minutes = 0;
		this.Seconds = 0;
	}


	/**
	 * Masking with 0xFF reads each byte as unsigned, so both parts range from 0 to 255.
	 */
	private void parseOffTime(byte[] param) {
		this.Minutes = param[0] & 0xFF;   
		this.Seconds = param[1] & 0xFF;   
	}


	/**
	* Write all fields of the object back to the reader.
	* <br>
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * 
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		// Byte 0 holds minutes and byte 1 holds seconds, the same layout parseOffTime reads.
		byte[] _p = new byte[2];
		// Only the low 8 bits are sent. 300 becomes 44, and -1 comes back as 255 on the next
		// fetch.
		_p[0]	= (byte) Minutes;
		_p[1]	= (byte) Seconds;
		return STUHFL_E.RET_CODE.int2Enum(_Set_ScreenOffTime(_p));
	}


	/**
	* Fetches all fields of the object from the reader.
	* <br>
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		// A fresh buffer is used on each call. The fields change only when the code is NONE.
		byte[] param = new byte[2];

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_ScreenOffTime (param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			parseOffTime(param);
		}
		return retValue;
	}
	
	/**
	 * 
	 * @return The string representation of the object.. <br>
	 * <br>
	 */	
	@Override
	public  String toString() {
		return "STUHFL_T_ScreenOffTime [Minutes: " + Minutes + ", Seconds: " + Seconds + "]";
	}

}
