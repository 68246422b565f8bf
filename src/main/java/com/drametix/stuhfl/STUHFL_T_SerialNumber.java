package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_SerialNumber;

import java.nio.charset.StandardCharsets;

/**
 * Show the reader serial number.
 * Use this class like this:
 * <PRE>
 * STUHFL_T_SerialNumber serNumber = new STUHFL_T_SerialNumber();<br>
 *      retCode = serNumber.fetch();<br>
 * </PRE>
 */
public class STUHFL_T_SerialNumber extends BR_SerialNumber {

	/**
	 * Serial number as human readable string
	 */
	public String sn;          // read-only


	public STUHFL_T_SerialNumber () {
		super ();
		// "None" stays in place until a fetch finds a zero-terminated serial number.
		this.sn = "None";
	}


	public STUHFL_T_SerialNumber (STUHFL_T_SerialNumber other) {
		super ();
		this.sn = other.sn;
	}


	/**
	* Fetches all fields of the object from the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	public STUHFL_E.RET_CODE fetch () {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		// Fills the inherited serialNumberBytes buffer in place.
		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_SerialNumber (this.serialNumberBytes));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// the serial number is zero terminated; it is only taken over when a terminator is found
			for ( int i = 0; i < this.serialNumberBytes.length; i++) {
				// Bytes before the first zero are decoded as UTF-8. A zero at index 0 gives an
				// empty string, and no zero at all leaves sn unchanged.
				if(this.serialNumberBytes[i] == 0) {
					this.sn = new String(this.serialNumberBytes, 0, i, StandardCharsets.UTF_8);
					break;
				}
			}
		}
		return retValue;
	}
	
	/**
	 * 
	 * @return The string representation of the object. 
	 */
	@Override
	public String toString() {
		return "STUHFL_T_SerialNumber [serialNumber=" + sn + "]";
	}
}
