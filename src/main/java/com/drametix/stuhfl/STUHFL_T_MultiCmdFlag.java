package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_MultiCmdFlag;

import java.util.Arrays;

/**
 * Sends one RP902 device command (for example 0x4F display text, 0x47 beep) with its data.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_MultiCmdFlag para = new STUHFL_T_MultiCmdFlag(cmd, data, check);<br>
 *      retCode = para.commit2();<br>
 * </PRE>
 *
 */
public class STUHFL_T_MultiCmdFlag extends BR_MultiCmdFlag {

	/**
	 * Device command code
	 */
	public byte cmd;

	/**
	 * Command data
	 */
	public byte[] data;

	/**
	 * true: the reader answers and its status is returned; false: the command goes out unanswered
	 */
	public boolean check;


	public STUHFL_T_MultiCmdFlag(byte cmd, byte[] data, boolean check) {
		super();
		this.cmd = cmd;
		this.data = data.clone();
		this.check = check;
	}


	/**
	 * Sends the command code, the check flag and the data.
	 *
	 * @return Return code. See RET_CODE for possible return values. <br>
	 */
	public STUHFL_E.RET_CODE commit2() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		byte[] param = new byte[2 + data.length];
		param[0] = cmd;
		param[1] = (byte) (check ? 1 : 0);
		System.arraycopy(data, 0, param, 2, data.length);
		return STUHFL_E.RET_CODE.int2Enum(_Set_MultiCmdFlag(param, check));
	}

	@Override
	public String toString() {
		return "STUHFL_T_MultiCmdFlag [cmd=" + String.format("0x%02X", cmd) + ", data=" + Arrays.toString(data)
				+ ", check=" + check + "]";
	}
}
