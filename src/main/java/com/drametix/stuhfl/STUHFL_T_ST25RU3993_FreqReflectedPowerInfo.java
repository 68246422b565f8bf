package com.drametix.stuhfl;

import com.drametix.stuhfl.STUHFL_E.RET_CODE;
import com.drametix.stuhflBridge.BR_ST25RU3993_FreqReflectedPowerInfo;

public class STUHFL_T_ST25RU3993_FreqReflectedPowerInfo extends BR_ST25RU3993_FreqReflectedPowerInfo {

	// The frequency for which the value will be retrieved
	public long frequency;
	// If true, apply automatic antenna tuning before reading I,Q
	public boolean applyTunerSetting;
	// In phase of the leakage
	public short reflectedI;
	// Quadrature of the leakage
	public short reflectedQ;
	
	public STUHFL_T_ST25RU3993_FreqReflectedPowerInfo() {
		super();
		frequency = 865700;
		applyTunerSetting = false;
		reflectedI = 0;
		reflectedQ = 0;
	}
	
	public STUHFL_T_ST25RU3993_FreqReflectedPowerInfo(long frequency, boolean applyTunerSetting, short reflectedI,
			short reflectedQ) {
		super();
		this.frequency = frequency;
		this.applyTunerSetting = applyTunerSetting;
		this.reflectedI = reflectedI;
		this.reflectedQ = reflectedQ;
	}


	public STUHFL_T_ST25RU3993_FreqReflectedPowerInfo(STUHFL_T_ST25RU3993_FreqReflectedPowerInfo other) {
		super();
		this.frequency = other.frequency;
		this.applyTunerSetting = other.applyTunerSetting;
		this.reflectedI = other.reflectedI;
		this.reflectedQ = other.reflectedQ;
	}


	private void loadFromFields(Fields value)
	{
		this.frequency = value.frequency;
		this.applyTunerSetting = value.applyTunerSetting;
		this.reflectedI = value.reflectedI;
		this.reflectedQ = value.reflectedQ;
	}
	
	private Fields toFields()
	{
		// reflectedI and reflectedQ are sent as well, because Fields takes all four values; they
		// carry whatever the constructor or the last successful fetch left there.
		Fields returnValue = new Fields(this.frequency, this.applyTunerSetting, this.reflectedI, this.reflectedQ);
		return returnValue;
	}
	
	public RET_CODE fetch()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			Fields fields = this.toFields();
			retCode =  RET_CODE.int2Enum(_Get_FreqReflectedPower(fields));
			if (retCode == RET_CODE.NONE)
			{
				this.loadFromFields(fields);
			}
		}
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Freq_ReflectedPower_Info [frequency=" + frequency + ", applyTunerSetting="
				+ applyTunerSetting + ", reflectedI=" + reflectedI + ", reflectedQ=" + reflectedQ + "]";
	}
}
