package com.drametix.stuhfl;

import com.drametix.lib.reader.params.DataRange;
import com.drametix.stuhflBridge.BR_DataRange;

/**
 * Represents the word range of the bank the reader outputs with each tag.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_DataRange para = new STUHFL_T_DataRange();<br>
 *      para.dataRange = range;<br>
 *      retCode = para.commit();<br>
 *
 * STUHFL_T_DataRange para = new STUHFL_T_DataRange();<br>
 *      retCode = para.fetch();<br>
 * </PRE>
 *
 */
public class STUHFL_T_DataRange extends BR_DataRange {

	/**
	 * Offset and length in words, each sent as one byte
	 */
	public DataRange dataRange;


	public STUHFL_T_DataRange() {
		super();
		this.dataRange = new DataRange();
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
		return STUHFL_E.RET_CODE.int2Enum(_Set_DataRange(new byte[]{(byte) dataRange.getOffset(), (byte) dataRange.getLength()}));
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
		byte[] param = new byte[2];

		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_DataRange(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			this.dataRange = new DataRange(param[0] & 0xFF, param[1] & 0xFF);
		}
		return retValue;
	}

	@Override
	public String toString() {
		return "STUHFL_T_DataRange [dataRange=" + dataRange + "]";
	}
}
