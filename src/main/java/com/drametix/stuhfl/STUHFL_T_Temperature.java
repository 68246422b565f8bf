package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Temperature;

/**
 * Show the current reader temperature.
 */
public class STUHFL_T_Temperature extends BR_Temperature {
	/**
	 * Current reader temperature value.
	 */
	public double temperature;           

	public STUHFL_T_Temperature() {
		super();
		this.temperature = 0.0d;
	}


	/**
	 * param[0] is a signed byte, so the value is a whole number from -128 to 127. For example,
	 * 0xF6 gives -10.0.
	 */
	private void parseTemperature(byte[] param) {
		this.temperature =  param[0];  
	}


	/**
	* Fetches all fields of the object from the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		// Single-byte buffer. temperature changes only when the code is NONE.
		byte[] param = new byte[1];

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_Temperature (param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			parseTemperature(param);
		}
		return retValue;
	}
	
	/**
	 * 
	 * @return The string representation of the object.. <br>
	 */
	@Override
	public String toString() {
		return "STUHFL_T_Temperature [Temperature: " + temperature + "]";
	}
}
