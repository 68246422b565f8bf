/*
 * Holds a frequency profile (profile number, minimum and maximum frequency, number of frequencies)
 * and exchanges it with the device through the bridge base class. commit sends the four ints
 * through _Set_FreqProfile. fetch sends the current values through _Get_FreqProfile and reloads
 * them only on RET_CODE.NONE. Both return RET_CODE.IO when STUHFL is not connected.
 */
package com.drametix.stuhfl;

import com.drametix.stuhfl.STUHFL_E.RET_CODE;
import com.drametix.stuhflBridge.BR_ST25RU3993_FreqProfile;

/**
 * No constructor is declared, so a new instance has all four fields at 0 until they are set or a
 * fetch succeeds; a commit before that sends zeros.
 */
public class STUHFL_T_ST25RU3993_FreqProfile extends BR_ST25RU3993_FreqProfile {

	// Regulatory region
    public int profile;
    // Minimum frequency in Profile domain of selected region, in kHz
    public int minFrequency;
    // Maximum frequency in Profile domain of selected region, in kHz
    public int maxFrequency;
    // Number of frequencies supported
    public int numFrequencies;

	private void loadFromFields(Fields value)
	{
		this.profile = value.profile;
		this.minFrequency = value.minFrequency;
		this.maxFrequency = value.maxFrequency;
		this.numFrequencies = value.numFrequencies;
	}
	
	private Fields toFields()
	{
		Fields returnValue = new Fields(this.profile, this.minFrequency, this.maxFrequency, this.numFrequencies);
		return returnValue;
	}

	public RET_CODE commit()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			retCode =  RET_CODE.int2Enum(_Set_FreqProfile(this.toFields()));
		}
		return retCode;
	}
	
	public RET_CODE fetch()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			Fields fields = this.toFields();
			retCode =  RET_CODE.int2Enum(_Get_FreqProfile(fields));
			if (retCode == RET_CODE.NONE)
			{
				this.loadFromFields(fields);
			}
		}
		return retCode;
	}

	@Override
	public String toString() {
		return "STUHFL_T_ST25RU3993_FreqProfile [" +
				"Profile: " + profile + 
				", minFrequency: " + minFrequency + 
				", maxFrequency: " + maxFrequency + 
				", numFrequencies: " + numFrequencies + 
				"]";
	}
}
