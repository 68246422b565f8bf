package com.drametix.stuhfl;

import app.reader.setting.BeepMode;

import com.drametix.stuhflBridge.BR_FindDevice;

/**
 * Makes the reader beep and/or vibrate so that it can be found.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_FindDevice para = new STUHFL_T_FindDevice();<br>
 *      para.mode = BeepMode.VibrateBeep;<br>
 *      para.timeout = seconds;<br>
 *      retCode = para.commit();<br>
 * </PRE>
 *
 */
public class STUHFL_T_FindDevice extends BR_FindDevice {

	/**
	 * How the reader signals, sent as one byte code
	 */
	public BeepMode mode;

	/**
	 * How long the reader signals, in seconds (0 to 255)
	 */
	public int timeout;


	public STUHFL_T_FindDevice() {
		super();
		this.mode = BeepMode.Off;
		this.timeout = 0;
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
		return STUHFL_E.RET_CODE.int2Enum(_Set_FindDevice(new byte[]{(byte) mode.getCode(), (byte) timeout}));
	}

	@Override
	public String toString() {
		return "STUHFL_T_FindDevice [mode=" + mode + ", timeout=" + timeout + "]";
	}
}
