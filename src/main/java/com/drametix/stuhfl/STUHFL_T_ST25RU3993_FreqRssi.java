package com.drametix.stuhfl;

import com.drametix.stuhfl.STUHFL_E.RET_CODE;
import com.drametix.stuhflBridge.BR_ST25RU3993_FreqRssi;

public class STUHFL_T_ST25RU3993_FreqRssi extends BR_ST25RU3993_FreqRssi {

	// The frequency for which the value will be retrieved
	public long frequency;
	//  Log of I, in phase of the RSSI
	public short rssiLogI;
	//  Log of Q, quadrature of the RSSI
	public short rssiLogQ;

	
	/**
	 * By default the request frequency is 865700, with both log values at 0 until a fetch
	 * succeeds.
	 */
	public STUHFL_T_ST25RU3993_FreqRssi() {
		super();
		frequency = 865700;
		rssiLogI = 0;
		rssiLogQ = 0;
	}
	
	public STUHFL_T_ST25RU3993_FreqRssi(long frequency, short rssiLogI, short rssiLogQ) {
		super();
		this.frequency = frequency;
		this.rssiLogI = rssiLogI;
		this.rssiLogQ = rssiLogQ;
	}
	
	public STUHFL_T_ST25RU3993_FreqRssi(STUHFL_T_ST25RU3993_FreqRssi other) {
		super();
		this.frequency = other.frequency;
		this.rssiLogI = other.rssiLogI;
		this.rssiLogQ = other.rssiLogQ;
	}

	private void loadFromFields(Fields value)
	{
		// frequency is reloaded as well, so a successful fetch sets it to whatever the bridge left
		// in Fields, not necessarily the value that was requested.
		this.frequency = value.frequency; 
		this.rssiLogI = value.rssiLogI;
		this.rssiLogQ = value.rssiLogQ;
	}
	
	private Fields toFields()
	{
		Fields returnValue = new Fields(this.frequency, this.rssiLogI, this.rssiLogQ);
		return returnValue;
	}

	public RET_CODE fetch()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			Fields fields = this.toFields();
			retCode =  RET_CODE.int2Enum(_Get_FreqRSSI(fields));
			if (retCode == RET_CODE.NONE)
			{
				this.loadFromFields(fields);
			}
		}
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Freq_Rssi [frequency=" + frequency + ", rssiLogI=" + rssiLogI + ", rssiLogQ=" + rssiLogQ
				+ "]";
	}
}
