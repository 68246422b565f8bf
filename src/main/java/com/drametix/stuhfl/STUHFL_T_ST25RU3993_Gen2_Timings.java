/*
 * Wraps the single int T4Min and exchanges it with the connected reader. commit sends it. fetch
 * reads it back into the field only when the call returns NONE. Both return IO with no bridge call
 * when STUHFL reports no connection.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gen2_Timings;

public class STUHFL_T_ST25RU3993_Gen2_Timings extends
		BR_ST25RU3993_Gen2_Timings {

	public int T4Min;

	private void applyFields(Fields fields) {
		this.T4Min = fields.T4Min;
	}

	private Fields toFields() {
		return new Fields(this.T4Min);
	}

	public STUHFL_T_ST25RU3993_Gen2_Timings() {
		T4Min = 0;
	}

	public STUHFL_T_ST25RU3993_Gen2_Timings(int T4Min) {

		this.T4Min = T4Min;
	}

	public STUHFL_T_ST25RU3993_Gen2_Timings(STUHFL_T_ST25RU3993_Gen2_Timings config) {
		this.T4Min = config.T4Min;
	}

	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(_Set_Gen2_Timings(toFields()));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		// The current T4Min goes in with the request, and the value the Fields object holds
		// afterwards is kept only on NONE.
		Fields fields = toFields();
		STUHFL_E.RET_CODE retCode = STUHFL_E.RET_CODE.int2Enum(_Get_Gen2_Timings(fields));
		if (retCode == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_Gen2_Timings [T4Min=" + T4Min + "]";
	}

}
