package com.drametix.stuhfl;

import app.reader.setting.DataFormat;

import com.drametix.stuhflBridge.BR_DataFormat;

/**
 * Represents output data format setting data.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_DataFormat para = new STUHFL_T_DataFormat();<br>
 *      para.format = param;<br>
 *      retCode = para.commit();<br>
 *
 * STUHFL_T_DataFormat para = new STUHFL_T_DataFormat();<br>
 *      retCode = para.fetch();<br>
 * </PRE>
 *
 */
public class STUHFL_T_DataFormat extends BR_DataFormat {

	/**
	 * Output data format setting, sent to the reader as a single byte code
	 */
	public DataFormat format;


	/**
	 * Starts as HEX.
	 */
	public STUHFL_T_DataFormat() {
		super();
		this.format = DataFormat.HEX;
	}


	/**
	 * The byte is read as unsigned, 0 to 255, before DataFormat.fromCode maps it.
	 */
	private void parseDataFormat(byte[] param) {
		this.format = DataFormat.fromCode(param[0] & 0xff);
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
		return STUHFL_E.RET_CODE.int2Enum(_Set_DataFormat(new byte[]{(byte) format.getCode()}));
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

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_DataFormat(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			parseDataFormat(param);
		}
		return retValue;
	}

	@Override
	public String toString() {
		return "STUHFL_T_DataFormat [format=" + format + "]";
	}
}
