package com.drametix.stuhfl;

import app.reader.setting.LineTerminator;

import com.drametix.stuhflBridge.BR_DataTerminator;

/**
 * Represents output line terminator setting data.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_DataTerminator para = new STUHFL_T_DataTerminator();<br>
 *      para.dataTerminator = param;<br>
 *      retCode = para.commit();<br>
 *
 * STUHFL_T_DataTerminator para = new STUHFL_T_DataTerminator();<br>
 *      retCode = para.fetch();<br>
 * </PRE>
 *
 */
public class STUHFL_T_DataTerminator extends BR_DataTerminator {

	/**
	 * Output line terminator setting, sent to the reader as a single byte code
	 */
	public LineTerminator dataTerminator;


	/**
	 * Starts as None.
	 */
	public STUHFL_T_DataTerminator() {
		super();
		this.dataTerminator = LineTerminator.None;
	}


	/**
	 * The byte is read as unsigned, 0 to 255, before LineTerminator.fromCode maps it.
	 */
	private void parseDataTerminator(byte[] param) {
		this.dataTerminator = LineTerminator.fromCode(param[0] & 0xff);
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
		return STUHFL_E.RET_CODE.int2Enum(_Set_DataTerminator(new byte[]{(byte) dataTerminator.getCode()}));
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

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_DataTerminator(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			parseDataTerminator(param);
		}
		return retValue;
	}

	@Override
	public String toString() {
		return "STUHFL_T_DataTerminator [dataTerminator=" + dataTerminator + "]";
	}
}
