/*
 * Pairs a register address, held as a short, with one data byte, and exchanges the pair with the
 * connected reader through the inherited bridge calls. commit sends addr and data. fetch passes
 * the current pair in and, only on NONE, takes both back from the Fields object. Both return IO
 * when STUHFL reports no connection.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Register;

public class STUHFL_T_ST25RU3993_Register extends
		BR_ST25RU3993_Register {

	public short addr;
	public byte data;

	private void applyFields(Fields fields) {
		this.addr = fields.addr;
		this.data = fields.data;
	}

	private Fields toFields() {
		return new Fields(this.addr, this.data);
	}

	public STUHFL_T_ST25RU3993_Register() {
		addr = 0;
		data = 0;
	}

	public STUHFL_T_ST25RU3993_Register(STUHFL_T_ST25RU3993_Register config) {
		this.addr = config.addr;
		this.data = config.data;
	}

	/**
	 * Sets data to 0 so that only the address has to be given.
	 */
	public STUHFL_T_ST25RU3993_Register(short addr) {
		this.addr = addr;
		this.data = 0;
	}

	public STUHFL_T_ST25RU3993_Register(short addr, byte data) {
		this.addr = addr;
		this.data = data;
	}

	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(_Set_Register(toFields()));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		Fields fields = toFields();
		STUHFL_E.RET_CODE retCode = STUHFL_E.RET_CODE.int2Enum(_Get_Register(fields));
		// Both addr and data are replaced on NONE; on any other code, neither changes.
		if (retCode == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return retCode;
	}

	@Override
	public String toString() {
		return "STUHFL_T_ST25RU3993_Register [addr=" + addr + ", data=" + data
				+ "]";
	}

}
