/*
 * Holds the Listen Before Talk settings (listening time, idle time, RSSI log threshold, skip flag)
 * and exchanges them with the device through the bridge base class. commit packs the four fields
 * into a Fields object for _Set_FreqLBT. fetch packs the current values, passes them to
 * _Get_FreqLBT and unpacks them back only on RET_CODE.NONE. When
 * STUHFL.getInstance().isConnected() is false, both return RET_CODE.IO and change nothing.
 */
package com.drametix.stuhfl;

import com.drametix.stuhfl.STUHFL_E.RET_CODE;
import com.drametix.stuhflBridge.BR_ST25RU3993_FreqLBT;

public class STUHFL_T_ST25RU3993_FreqLBT extends BR_ST25RU3993_FreqLBT {

	// Listening time before sending new data
    public int listeningTime;
	// Idle time before a new transmission
    public int idleTime;
	// RSSI log threshold to consider the channel busy or idle
    public short rssiLogThreshold;
	// Skip automatic LBT (Listen Before Talk)
    public boolean skipLBTcheck;
	
	public STUHFL_T_ST25RU3993_FreqLBT() {
		super();
		this.listeningTime = 1;
		this.idleTime = 0;
		this.rssiLogThreshold = 31;
		this.skipLBTcheck = true;
	}

	public STUHFL_T_ST25RU3993_FreqLBT(int listeningTime, int idleTime, short rssiLogThreshold, boolean skipLBTcheck) {
		super();
		this.listeningTime = listeningTime;
		this.idleTime = idleTime;
		this.rssiLogThreshold = rssiLogThreshold;
		this.skipLBTcheck = skipLBTcheck;
	}

	public STUHFL_T_ST25RU3993_FreqLBT(STUHFL_T_ST25RU3993_FreqLBT other) {
		super();
		this.listeningTime = other.listeningTime;
		this.idleTime = other.idleTime;
		this.rssiLogThreshold = other.rssiLogThreshold;
		this.skipLBTcheck = other.skipLBTcheck;
	}

	private void loadFromFields(Fields value)
	{
		this.listeningTime = value.listeningTime;
		this.idleTime = value.idleTime;
		this.rssiLogThreshold = value.rssiLogThreshold;
		this.skipLBTcheck = value.skipLBTcheck;
	}
	
	private Fields toFields()
	{
		Fields returnValue = new Fields(this.listeningTime, this.idleTime, this.rssiLogThreshold, this.skipLBTcheck);
		return returnValue;
	}

	public RET_CODE commit()
	{
		// IO is returned when no bridge call is made at all, so by this code alone a missing
		// connection cannot be told apart from a bridge call that itself returned IO.
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			retCode =  RET_CODE.int2Enum(_Set_FreqLBT(this.toFields()));
		}
		return retCode;
	}
	
	public RET_CODE fetch()
	{
		RET_CODE retCode = RET_CODE.IO;
		if (STUHFL.getInstance().isConnected() == true) {
			// The Fields passed to the getter starts as a copy of this object's values, and those
			// values are replaced only after a successful call.
			Fields fields = this.toFields();
			retCode =  RET_CODE.int2Enum(_Get_FreqLBT(fields));
			if (retCode == RET_CODE.NONE)
			{
				this.loadFromFields(fields);
			}
		}
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Freq_LBT [listeningTime=" + listeningTime + ", idleTime=" + idleTime
				+ ", rssiLogThreshold=" + rssiLogThreshold + ", skipLBTcheck=" + skipLBTcheck + "]";
	}
}
