package com.drametix.stuhfl;

import app.reader.types.PowerLevel;

import com.drametix.stuhflBridge.BR_Beeper;

/**
 * Represents beeper setting data.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_Beeper para = new STUHFL_T_Beeper();<br>
 *      para.beeperInfo = param;<br>
 *      retCode = para.commit();<br>
 *
 * STUHFL_T_Beeper para = new STUHFL_T_Beeper();<br>
 *      retCode = para.fetch();<br>
 * </PRE>
 *
 */
public class STUHFL_T_Beeper extends BR_Beeper {

	/**
	 * Beeper setting, sent to the reader as a single byte code
	 */
	public PowerLevel beeperInfo;


	/**
	 * Starts as Off.
	 */
	public STUHFL_T_Beeper() {
		super();
		this.beeperInfo = PowerLevel.Off;
	}


	/**
	 * The byte is read as unsigned, 0 to 255, before PowerLevel.fromCode maps it.
	 */
	private void parseBeeper(byte[] param) {
		this.beeperInfo = PowerLevel.fromCode(param[0] & 0xff);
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
		return STUHFL_E.RET_CODE.int2Enum(_Set_Beeper(new byte[]{(byte) beeperInfo.getCode()}));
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

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_Beeper(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			parseBeeper(param);
		}
		return retValue;
	}

	@Override
	public String toString() {
		return "STUHFL_T_Beeper [beeperInfo=" + beeperInfo + "]";
	}
}
