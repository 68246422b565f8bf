package com.drametix.stuhfl;

import app.reader.types.ToggleState;

import com.drametix.stuhflBridge.BR_Vibrator;

/**
 * Represents vibrator setting data.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_Vibrator stuhfl_T_Vibrator = new STUHFL_T_Vibrator();<br>
 *      stuhfl_T_Vibrator.vibratorInfo = param;<br>
 *      retCode = stuhfl_T_Vibrator.commit();<br>
 *      
 * STUHFL_T_Vibrator stuhfl_T_Vibrator = new STUHFL_T_Vibrator();<br>
 *      retCode = stuhfl_T_Vibrator.fetch();<br>
 * </PRE>
 * 
 */
public class STUHFL_T_Vibrator extends BR_Vibrator {

	/**
	 * Vibrator setting, sent to the reader as a single byte code
	 */
	public ToggleState vibratorInfo;


	/**
	 * Starts as Off.
	 */
	public STUHFL_T_Vibrator () {
		super();
		this.vibratorInfo = ToggleState.Off;
	}


	/**
	 * The byte is read as unsigned, 0 to 255, before ToggleState.fromCode maps it.
	 */
	private void parseVibrator(byte[] param) {
		this.vibratorInfo = ToggleState.fromCode(param[0] & 0xff);   
	}


	/**
	* Write all fields of the object back to the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		// The code is sent as one byte, so only its low 8 bits reach the reader.
		return STUHFL_E.RET_CODE.int2Enum(_Set_Vibrator (new byte[]{(byte)vibratorInfo.getCode()}));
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
		// Single-byte buffer. vibratorInfo changes only when the code is NONE.
		byte[] param = new byte[1];

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_Vibrator (param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			parseVibrator(param);
		}
		return retValue;
	}
	
	/**
	 * 
	 * @return The string representation of the object.. <br>
	 * <br>
	 */
	@Override
	public String toString() {
		return "STUHFL_T_Vibrator [Vibrator info=" + vibratorInfo + "]";
	}
}
