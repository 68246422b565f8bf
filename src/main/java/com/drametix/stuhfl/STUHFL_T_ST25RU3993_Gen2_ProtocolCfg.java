/*
 * Holds four link protocol settings as enums and exchanges them with the connected reader through
 * the inherited bridge calls. toFields turns each enum into its int with toInt, and applyFields
 * maps the ints back with int2Enum. commit sends the values. fetch passes the current values in
 * and adopts the returned ones only on NONE. Both return IO when STUHFL reports no connection.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gen2_ProtocolCfg;

public class STUHFL_T_ST25RU3993_Gen2_ProtocolCfg extends
		BR_ST25RU3993_Gen2_ProtocolCfg {

	public STUHFL_E.GEN2_TARI tari;
	public STUHFL_E.GEN2_BLF blf;
	public STUHFL_E.GEN2_CODING coding;
	public STUHFL_E.TREXT_LEAD trext;

	private void applyFields(Fields fields) {
		this.tari = STUHFL_E.GEN2_TARI.int2Enum(fields.tari);
		this.blf = STUHFL_E.GEN2_BLF.int2Enum(fields.blf);
		this.coding = STUHFL_E.GEN2_CODING.int2Enum(fields.coding);
		this.trext = STUHFL_E.TREXT_LEAD.int2Enum(fields.trext);
	}

	private Fields toFields() {
		return new Fields(this.tari.toInt(), this.blf.toInt(), this.coding.toInt(),
				this.trext.toInt());
	}

	public STUHFL_T_ST25RU3993_Gen2_ProtocolCfg() {
		tari = STUHFL_E.GEN2_TARI.T_25_00;
		blf = STUHFL_E.GEN2_BLF.BLF_256;
		coding = STUHFL_E.GEN2_CODING.MILLER8;
		trext = STUHFL_E.TREXT_LEAD.ON;
	}

	/**
	 * Stores the enums as given; if any is null, toFields throws NullPointerException, and so do
	 * commit and fetch.
	 */
	public STUHFL_T_ST25RU3993_Gen2_ProtocolCfg(STUHFL_E.GEN2_TARI tari,
			STUHFL_E.GEN2_BLF blf, STUHFL_E.GEN2_CODING coding, STUHFL_E.TREXT_LEAD trext) {
		this.tari = tari;
		this.blf = blf;
		this.coding = coding;
		this.trext = trext;
	}
	
	public STUHFL_T_ST25RU3993_Gen2_ProtocolCfg(
			STUHFL_T_ST25RU3993_Gen2_ProtocolCfg config) {
		this.tari = config.tari;
		this.blf = config.blf;
		this.coding = config.coding;
		this.trext = config.trext;
	}
	
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(_Set_Gen2_ProtocolCfg(toFields()));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		// The enums are converted to ints here, so fetch also needs all four fields non-null.
		Fields fields = toFields();
		STUHFL_E.RET_CODE retCode = STUHFL_E.RET_CODE.int2Enum(_Get_Gen2_ProtocolCfg(fields));
		// On any other code the four fields keep their previous values.
		if (retCode == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Gen2ProtocolCfg [tari=" + tari + ", blf=" + blf
				+ ", coding=" + coding + ", trext=" + trext + "]";
	}

}
