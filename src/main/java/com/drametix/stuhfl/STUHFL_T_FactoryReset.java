package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_FactoryReset;

/**
 * Puts every reader setting back to its factory default.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_FactoryReset para = new STUHFL_T_FactoryReset();<br>
 *      retCode = para.execute();<br>
 * </PRE>
 *
 */
public class STUHFL_T_FactoryReset extends BR_FactoryReset {

	public STUHFL_T_FactoryReset() {
		super();
	}


	/**
	 * Sends the reset command, which carries no fields.
	 *
	 * @return Return code. See RET_CODE for possible return values. <br>
	 */
	public STUHFL_E.RET_CODE execute() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		return STUHFL_E.RET_CODE.int2Enum(_Exec_FactoryReset());
	}

	@Override
	public String toString() {
		return "STUHFL_T_FactoryReset []";
	}
}
