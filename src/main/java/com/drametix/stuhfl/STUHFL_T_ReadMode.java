/*
 * Reads and writes the read mode as one byte through the bridge. commit() sends ReadMode's code,
 * while fetch() reads a byte and, only on NONE, maps it with ReadMode.fromCode. Both return IO
 * without any bridge call when disconnected.
 */
package com.drametix.stuhfl;

import app.reader.setting.ReadMode;

import com.drametix.stuhflBridge.BR_ReadMode;

public class STUHFL_T_ReadMode extends BR_ReadMode {
	public ReadMode mode = ReadMode.SingleRead;

	private void parseReadMode(byte[] src) {
		// The & 0xFF mask reads the byte as unsigned (0..255) before the lookup.
		this.mode = ReadMode.fromCode(src[0] & 0xFF);
	}

	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		// The cast to byte keeps only the low 8 bits of the code.
		return STUHFL_E.RET_CODE.int2Enum(this._Set_ReadMode(new byte[] { (byte)this.mode.getCode() }));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		byte[] readMode = new byte[1];
		STUHFL_E.RET_CODE ret = STUHFL_E.RET_CODE.int2Enum(this._Get_ReadMode(readMode));
		if (ret == STUHFL_E.RET_CODE.NONE) {
			parseReadMode(readMode);
		}

		return ret;
	}

	@Override
	public String toString() {
		return "STUHFL_T_ReadMode [read mode: " + mode + "]";
	}
}
