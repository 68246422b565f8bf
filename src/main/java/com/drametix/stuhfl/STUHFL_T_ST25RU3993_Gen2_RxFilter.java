/*
 * Holds a receive filter setting, made of two enums and one byte, and exchanges it with the
 * connected reader. commit sends the values through the bridge. fetch passes the current values in
 * and adopts the returned ones only on NONE. Both return IO when STUHFL reports no connection.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gen2_RxFilter;

public class STUHFL_T_ST25RU3993_Gen2_RxFilter extends
		BR_ST25RU3993_Gen2_RxFilter {

	public STUHFL_E.GEN2_BLF blf;
	public STUHFL_E.GEN2_CODING coding;
	public byte value;

	private void applyFields(Fields fields) {
		this.blf = STUHFL_E.GEN2_BLF.int2Enum(fields.blf);
		this.coding = STUHFL_E.GEN2_CODING.int2Enum(fields.coding);
		this.value = fields.value;
	}

	private Fields toFields() {
		return new Fields(this.blf.toInt(), this.coding.toInt(), this.value);
	}

	/**
	 * BLF_256 and MILLER8 match the protocol configuration's defaults; value starts at 0x34.
	 */
	public STUHFL_T_ST25RU3993_Gen2_RxFilter() {
		blf = STUHFL_E.GEN2_BLF.BLF_256;
		coding = STUHFL_E.GEN2_CODING.MILLER8;
		value = 0x34;
	}

	/**
	 * A null blf or coding makes toFields, and so commit and fetch, throw NullPointerException.
	 */
	public STUHFL_T_ST25RU3993_Gen2_RxFilter(STUHFL_E.GEN2_BLF blf,
			STUHFL_E.GEN2_CODING coding, byte value) {

		this.blf = blf;
		this.coding = coding;
		this.value = value;
	}

	public STUHFL_T_ST25RU3993_Gen2_RxFilter(STUHFL_T_ST25RU3993_Gen2_RxFilter config) {
		this.blf = config.blf;
		this.coding = config.coding;
		this.value = config.value;
	}

	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(_Set_Gen2_RxFilter(toFields()));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		Fields fields = toFields();
		STUHFL_E.RET_CODE retCode = STUHFL_E.RET_CODE.int2Enum(_Get_Gen2_RxFilter(fields));
		// On any other code blf, coding and value stay unchanged.
		if (retCode == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Gen2RxFilter [blf=" + blf + ", coding=" + coding
				+ ", value=" + value + "]";
	}

}
