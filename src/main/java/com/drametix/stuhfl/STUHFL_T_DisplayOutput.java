package com.drametix.stuhfl;

import com.drametix.lib.reader.params.DisplayOutput;
import com.drametix.stuhflBridge.BR_DisplayOutput;

import java.nio.charset.StandardCharsets;

/**
 * Puts a line of text on the reader's display.<br>
 * <br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_DisplayOutput para = new STUHFL_T_DisplayOutput();<br>
 *      para.displayOutput = output;<br>
 *      retCode = para.commit();<br>
 * </PRE>
 *
 */
public class STUHFL_T_DisplayOutput extends BR_DisplayOutput {

	/**
	 * Parameter byte (its low bits carry the left padding) and the text, at most 16 characters
	 */
	public DisplayOutput displayOutput;


	public STUHFL_T_DisplayOutput() {
		super();
		this.displayOutput = null;
	}


	/**
	 * Sends the parameter byte followed by one byte per character.
	 *
	 * @return Return code. See RET_CODE for possible return values. <br>
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		byte[] text = displayOutput.sdata.getBytes(StandardCharsets.US_ASCII);
		byte[] param = new byte[1 + text.length];
		param[0] = displayOutput.parameter;
		System.arraycopy(text, 0, param, 1, text.length);
		return STUHFL_E.RET_CODE.int2Enum(_Set_DisplayOutput(param));
	}

	@Override
	public String toString() {
		return "STUHFL_T_DisplayOutput [parameter=" + (displayOutput == null ? "" : displayOutput.parameter)
				+ ", text=" + (displayOutput == null ? "" : displayOutput.sdata) + "]";
	}
}
