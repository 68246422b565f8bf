package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_Version;

/**
* Holds the library version data. <br>
* Use this class like this: <br>
* <PRE>
* STUHFL_T_VersionLib  versionLib = new  STUHFL_T_VersionLib ();<br>
* 		versionLib.fetch();<br>
* </PRE>
* 
*/
public class STUHFL_T_VersionLib extends BR_Version {

	/**
	 * Major version. <br>
	 * 
	 */
	public byte major;       // rw

	/**
	 * Minor version. <br>
	 * 
	 */
	public byte minor;       // rw

	/**
	 * Micro version. <br>
	 * 
	 */
	public byte micro;       // rw

	/**
	 * Build(nano) version. <br>
	 * 
	 */
	public byte nano;       // rw


	/**
	* Default constructor initializing all fields of the object to 0. <br>
	 */
	public STUHFL_T_VersionLib () {
		// All four parts start at 0.
		super();
		this.major = 0;
		this.minor = 0;
		this.micro = 0;
		this.nano = 0;
	}


	/**
	* Creates a version object from an existing one. <br>
	 * @param other Initializing object. <br>
	 * 
	 */
	public STUHFL_T_VersionLib (STUHFL_T_VersionLib other) {
		super();
		this.major = other.major;
		this.minor = other.minor;
		this.micro = other.micro;
		this.nano = other.nano;
	}


	private void applyFields(BR_Version.Fields param) {
		this.major = param.major;
		this.minor = param.minor;
		this.micro = param.micro;
		this.nano = param.nano;
	}


	/**
	 * Carries the current values in, but fetch overwrites all four with the call's result.
	 */
	private BR_Version.Fields toFields() {
		return new BR_Version.Fields(this.major, this.minor, this.micro, this.nano);
	}

	/**
	* Fetches the library version.
	* <br>
	 */
	public void fetch() {
		// create a transport instance of the entity to be updated
		final BR_Version.Fields param = toFields();

		// No connection check and no return code. The fields are always overwritten with whatever
		// this call leaves in param, and a failure cannot be detected here.
		_STUHFL_F_GetLibVersion(param);
		// applyFields to the managed entity
		applyFields(param);
	}

	/**
	 * 
	 * @return The string representation of the object.. <br>
	 * <br>
	 */
	@Override
	public String toString() {
		return "STUHFL_T_Version_Lib [major=" + major + ", minor=" + minor + ", micro=" + micro + ", build=" + nano
				+ "]";
	}
}
