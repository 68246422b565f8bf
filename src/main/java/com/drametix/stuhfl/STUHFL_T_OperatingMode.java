/*
 * Reads and writes the reader's interface type as a single byte. commit() sends the mode's code,
 * while fetch() reads one byte and, only on NONE, maps it back through InterfaceType.fromCode.
 * Both return IO without a bridge call when there is no connection.
 */
package com.drametix.stuhfl;

import app.reader.setting.InterfaceType;

import com.drametix.stuhflBridge.BR_OperatingMode;

public class STUHFL_T_OperatingMode extends BR_OperatingMode {
	public InterfaceType mode = InterfaceType.BTSPP;

	private void parseOperatingMode(byte[] src) {
		// The & 0xFF mask treats the byte as unsigned, so a stored 0xFF is looked up as 255 and
		// not as -1.
		this.mode = InterfaceType.fromCode(src[0] & 0xFF);
	}

	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		// The cast keeps only the low 8 bits of the code.
		return STUHFL_E.RET_CODE.int2Enum(this._Set_OperatingMode(new byte[] { (byte)this.mode.getCode() }));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		byte[] operatingMode = new byte[1];
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Get_OperatingMode(operatingMode));
		if (ret == STUHFL_E.RET_CODE.NONE) {
			parseOperatingMode(operatingMode);
		}

		return ret;
	}

	@Override
	public String toString() {
		return "STUHFL_T_OperatingMode [operating mode: " + mode + "]";
	}
}
