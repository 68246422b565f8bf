/*
 * Holds the frequency hopping settings (maximum and minimum sending time, hop mode) and exchanges
 * them with the device through the bridge base class. commit packs the fields into a Fields object
 * and passes it to _Set_FreqHop. fetch packs the current values, passes them to _Get_FreqHop and
 * copies the results back only when the call returns RET_CODE.NONE. Both return RET_CODE.IO
 * without calling the bridge when STUHFL reports no connection.
 */
package com.drametix.stuhfl;

import com.drametix.stuhfl.STUHFL_E.FREQUENCY_HOP_MODE;
import com.drametix.stuhfl.STUHFL_E.RET_CODE;
import com.drametix.stuhflBridge.BR_ST25RU3993_FreqHop;

public class STUHFL_T_ST25RU3993_FreqHop extends BR_ST25RU3993_FreqHop {

	// The maximum period between the transmission of 2 packets in ms
	public int maxSendingTime;
	// The minimum period between the transmission of 2 packets in ms
	public int minSendingTime;
	public FREQUENCY_HOP_MODE mode;
	
	public STUHFL_T_ST25RU3993_FreqHop()
	{
		super();
		this.maxSendingTime = 400;
		this.minSendingTime = 400;
		this.mode = FREQUENCY_HOP_MODE.IGNORE_MIN;
	}
	
	public STUHFL_T_ST25RU3993_FreqHop(int maxSendingTime, int minSendingTime, FREQUENCY_HOP_MODE mode) {
		super();
		this.maxSendingTime = maxSendingTime;
		this.minSendingTime = minSendingTime;
		this.mode = mode;
	}
	
	public STUHFL_T_ST25RU3993_FreqHop(STUHFL_T_ST25RU3993_FreqHop other) {
		super();
		this.maxSendingTime = other.maxSendingTime;
		this.minSendingTime = other.minSendingTime;
		this.mode = other.mode;
	}
	
	/**
	 * mode comes back from the bridge as an int and is mapped back to the enum with int2Enum.
	 */
	private void loadFromFields(Fields value)
	{
		this.maxSendingTime = value.maxSendingTime;
		this.minSendingTime = value.minSendingTime;
		this.mode = FREQUENCY_HOP_MODE.int2Enum(value.mode);
	}
	
	private Fields toFields()
	{
		// mode must not be null here, because toInt() is called on it; a null mode makes commit
		// and fetch throw NullPointerException while connected.
		Fields returnValue = new Fields(this.maxSendingTime, this.minSendingTime, this.mode.toInt());
		return returnValue;
	}

	public RET_CODE commit()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			retCode =  RET_CODE.int2Enum(_Set_FreqHop(this.toFields()));
		}
		return retCode;
	}
	
	public RET_CODE fetch()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			Fields fields = this.toFields();
			retCode =  RET_CODE.int2Enum(_Get_FreqHop(fields));
			// On any code other than NONE the filled Fields is discarded, so the object keeps the
			// values it had before the call.
			if (retCode == RET_CODE.NONE)
			{
				this.loadFromFields(fields);
			}
		}
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Freq_Hop [maxSendingTime=" + maxSendingTime + ", minSendingTime=" + minSendingTime
				+ ", mode=" + mode + "]";
	}
}
