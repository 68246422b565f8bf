package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Version;

/**
 * Holds the reader boards version data.
 * <br>
 * Use this class like this:
 * <PRE>
 * STUHFL_T_VersionBoard version = new STUHFL_T_VersionBoard();<br>
 * retCode = version.fetch();<br>
 * </PRE>
 * 
 */
public class STUHFL_T_VersionBoard extends BR_Version {

	/**
	 * Software major version. <br>
	 * 
	 */
	public byte majorSW;       // rw

	/**
	 * Software minor version. <br>
	 * 
	 */
	public byte minorSW;       // rw

	/**
	 * Software micro version. <br>
	 * 
	 */
	public byte microSW;       // rw

	/**
	 * Software build(nano) version. <br>
	 * 
	 */
	public byte buildSW;       // rw

	/**
	 * Hardware major version. <br>
	 * 
	 */
	public byte majorHW;       // rw

	/**
	 * Hardware minor version. <br>
	 * 
	 */
	public byte minorHW;       // rw

	/**
	 * Hardware micro version. <br>
	 * 
	 */
	public byte microHW;       // rw

	/**
	 * Hardware build(nano) version. <br>
	 * 
	 */
	public byte buildHW;       // rw


	/**
	* Creates a board version object initialized with 0 for all fields. <br>
	 */
	public STUHFL_T_VersionBoard() {
		// All eight parts stay 0 until a fetch succeeds.
		super();
		this.majorSW = 0;
		this.minorSW = 0;
		this.microSW = 0;
		this.buildSW = 0;
		this.majorHW = 0;
		this.minorHW = 0;
		this.microHW = 0;
		this.buildHW = 0;
	}


	/**
	* Creates a board version object from an existing one. <br>
	 * @param other Initializing object. <br>
	 * 
	 */
	public STUHFL_T_VersionBoard(STUHFL_T_VersionBoard other) {
		// Plain value copy, since every field is a byte.
		super();
		this.majorSW = other.majorSW;
		this.minorSW = other.minorSW;
		this.microSW = other.microSW;
		this.buildSW = other.buildSW;
		this.majorHW = other.majorHW;
		this.minorHW = other.minorHW;
		this.microHW = other.microHW;
		this.buildHW = other.buildHW;
	}


	/**
	 * sw fills the four SW fields and hw the four HW fields. nano maps to the build fields.
	 */
	private void applyFields(BR_Version.Fields sw, BR_Version.Fields hw) {
		this.majorSW = sw.major;
		this.minorSW = sw.minor;
		this.microSW = sw.micro;
		this.buildSW = sw.nano;
		this.majorHW = hw.major;
		this.minorHW = hw.minor;
		this.microHW = hw.micro;
		this.buildHW = hw.nano;
	}


	/**
	 * Ignores the current values and returns a new empty transport instance on each call.
	 */
	private BR_Version.Fields toFields() {
		return new BR_Version.Fields();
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
		
		// create a transport instance of the entity to be updated
		final BR_Version.Fields sw = toFields();
		// Two separate instances, so the software and hardware replies cannot overwrite each
		// other.
		final BR_Version.Fields hw = toFields();

		// The fields change only when the code is NONE. Otherwise the previous values remain.
		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_GetBoardVersion(sw, hw));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			applyFields(sw, hw);
		}
		return retValue;
	}
	
	/**
	 * Get the string representation of the object.
	 * 
	 * @return The object string.
	 */
	@Override
	public String toString() {
		return "STUHFL_T_Version_Board [majorSW=" + majorSW + ", minorSW=" + minorSW + ", microSW=" + microSW
				+ ", buildSW=" + buildSW + "]; [majorHW=" + majorHW + ", minorHW=" + minorHW + ", microHW=" + microHW
				+ ", buildHW=" + buildHW + "]";
	}

}
