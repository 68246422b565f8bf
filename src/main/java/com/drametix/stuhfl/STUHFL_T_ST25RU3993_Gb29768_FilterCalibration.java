/*
 * Holds the filter calibration for GB29768: the BLF and coding used during measurement, plus the
 * high and low pass values, exchanged with the device through the bridge base class. The enums
 * travel as ints: toFields converts them with toInt, and loadFromFields converts them back with
 * int2Enum. commit sends the values through _Set_Gb29768_FilterCalibration. fetch sends the
 * current values through _Get_Gb29768_FilterCalibration and reloads all four only on
 * RET_CODE.NONE. Both return RET_CODE.IO without a bridge call when STUHFL is not connected.
 */
package com.drametix.stuhfl;

import com.drametix.stuhfl.STUHFL_E.GB29768_BLF;
import com.drametix.stuhfl.STUHFL_E.GB29768_CODING;
import com.drametix.stuhfl.STUHFL_E.RET_CODE;
import com.drametix.stuhflBridge.BR_ST25RU3993_Gb29768_FilterCalibration;

public class STUHFL_T_ST25RU3993_Gb29768_FilterCalibration extends BR_ST25RU3993_Gb29768_FilterCalibration {
	
	// The corresponding BLF value used during measurement
	public GB29768_BLF blf;
	// The corresponding coding value used during measurement
	public GB29768_CODING coding;
	// The high pass corner frequency value after calibration
	public byte highPass;
	// The low pass corner frequency value after calibration
	public byte lowPass;

	public STUHFL_T_ST25RU3993_Gb29768_FilterCalibration() {
		super();
		this.blf = GB29768_BLF.BLF_320;
		this.coding = GB29768_CODING.MILLER2;
		this.highPass = 8;
		this.lowPass = 8;
	}
	

	public STUHFL_T_ST25RU3993_Gb29768_FilterCalibration(GB29768_BLF blf, GB29768_CODING coding, byte highPass,
			byte lowPass) {
		super();
		this.blf = blf;
		this.coding = coding;
		this.highPass = highPass;
		this.lowPass = lowPass;
	}


	/**
	 * The copy shares the enum constants and copies the two bytes; passing a null other throws
	 * NullPointerException.
	 */
	public STUHFL_T_ST25RU3993_Gb29768_FilterCalibration(STUHFL_T_ST25RU3993_Gb29768_FilterCalibration other) {
		super();
		this.blf = other.blf;
		this.coding = other.coding;
		this.highPass = other.highPass;
		this.lowPass = other.lowPass;
	}


	private void loadFromFields(Fields value)
	{
		this.blf = GB29768_BLF.int2Enum(value.blf);
		this.coding = GB29768_CODING.int2Enum(value.coding);
		this.highPass = value.highPass;
		this.lowPass = value.lowPass;
	}
	
	private Fields toFields()
	{
		// blf and coding must be non-null, because toInt() is called on each; otherwise commit and
		// fetch throw NullPointerException while connected.
		Fields returnValue = new Fields(this.blf.toInt(), this.coding.toInt(), this.highPass, this.lowPass);
		return returnValue;
	}

	public RET_CODE commit()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			retCode =  RET_CODE.int2Enum(_Set_Gb29768_FilterCalibration(this.toFields()));
		}
		return retCode;
	}
	
	public RET_CODE fetch()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			Fields fields = this.toFields();
			retCode =  RET_CODE.int2Enum(_Get_Gb29768_FilterCalibration(fields));
			// On failure the Fields filled by the bridge is dropped, so blf, coding and both pass
			// values keep their earlier contents.
			if (retCode == RET_CODE.NONE)
			{
				this.loadFromFields(fields);
			}
		}
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Gb29768FilterCalibration [blf=" + blf + ", coding=" + coding + ", highPass=" + highPass
				+ ", lowPass=" + lowPass + "]";
	}
}
