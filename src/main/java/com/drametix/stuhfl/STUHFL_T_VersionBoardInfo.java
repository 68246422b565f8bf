package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_VersionInfo;

import java.nio.charset.StandardCharsets;

/**
* Holds the reader board info data. <br>
* Use this class like this: <br>
* <PRE>
* STUHFL_T_VersionBoardInfo  versionInfo = new STUHFL_T_VersionBoardInfo();<br>
* 		retCode = versionInfo.fetch();<br>
* </PRE>
* 
*/
public class STUHFL_T_VersionBoardInfo extends BR_VersionInfo {

	/**
	 * Software board version info. <br>
	 * 
	 */
	public String sw = "None";          

	/**
	 * Hardware board version info. <br>
	 * 
	 */
	public String hw = "None";           

	/**
	 * Third info string, read by fetch from fwBytes. It stays "None" until a zero-terminated value
	 * arrives.
	 */
	public String fw = "None";           


	/**
	* Creates a board description object with "None" for all strings. <br>
	 */
	public STUHFL_T_VersionBoardInfo () {
		// The field initializers already set all three strings to "None".
		super();
	}


	/**
	* Creates a board description object from an existing one. <br>
	 * @param other Initializing object. <br>
	 * 
	 */
	public STUHFL_T_VersionBoardInfo (STUHFL_T_VersionBoardInfo other) {
		super();
		sw = other.sw;
		hw = other.hw;
		fw = other.fw;
	}


	/**
	* Fetches all fields of the object from the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		// Fills the inherited swBytes, hwBytes and fwBytes buffers in place.
		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_GetBoardInfo (swBytes, hwBytes, fwBytes));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// each info is zero terminated; it is only taken over when a terminator is found
			for (int i = 0; i < swBytes.length; ++i) {
				// Each string is decoded as UTF-8 up to its first zero. A buffer without a zero
				// leaves its string unchanged, independently of the other two.
				if (swBytes[i] == 0) {
					sw  = new String(swBytes, 0, i, StandardCharsets.UTF_8);
					break;
				}
			}
			for (int i = 0; i < hwBytes.length; ++i) {
				if (hwBytes[i] == 0) {
					hw = new String(hwBytes, 0, i, StandardCharsets.UTF_8);
					break;
				}
			}
			for (int i = 0; i < fwBytes.length; ++i) {
				if (fwBytes[i] == 0) {
					fw = new String(fwBytes, 0, i, StandardCharsets.UTF_8);
					break;
				}
			}
		}
		return retValue;
	}
	
	/**
	 * 
	 * @return The string representation of the object.. <br>
	 * <br>
	 */
	@Override
	public String toString() {
		return "STUHFL_T_Version_BoardInfo [swBoardInfo=" + sw + ", hwBoardInfo=" + hw + "]";
	}
}
