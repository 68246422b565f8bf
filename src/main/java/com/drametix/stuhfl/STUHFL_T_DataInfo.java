package com.drametix.stuhfl;

import app.reader.setting.MemoryBank;

import com.drametix.stuhflBridge.BR_DataInfo;

/**
 * Represents output data bank setting data.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_DataInfo para = new STUHFL_T_DataInfo();<br>
 *      para.dataInfo = param;<br>
 *      retCode = para.commit();<br>
 *
 * STUHFL_T_DataInfo para = new STUHFL_T_DataInfo();<br>
 *      retCode = para.fetch();<br>
 * </PRE>
 *
 */
public class STUHFL_T_DataInfo extends BR_DataInfo {

	/**
	 * Output data bank setting, sent to the reader as a single byte code
	 */
	public MemoryBank dataInfo;


	/**
	 * Starts as EPC.
	 */
	public STUHFL_T_DataInfo() {
		super();
		this.dataInfo = MemoryBank.EPC;
	}


	/**
	 * The byte is read as unsigned, 0 to 255, before MemoryBank.fromCode maps it.
	 */
	private void parseDataInfo(byte[] param) {
		this.dataInfo = MemoryBank.fromCode(param[0] & 0xff);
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
		return STUHFL_E.RET_CODE.int2Enum(_Set_DataInfo(new byte[]{(byte) dataInfo.getCode()}));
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

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_DataInfo(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			parseDataInfo(param);
		}
		return retValue;
	}

	@Override
	public String toString() {
		return "STUHFL_T_DataInfo [dataInfo=" + dataInfo + "]";
	}
}
