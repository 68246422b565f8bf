package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_TuningCaps;

/**
 * Holds transceiver capacitor tuning data.
 * Use this class like this:
 * <PRE>
 * STUHFL_T_ST25RU3993_TuningCaps  tuningCaps = new STUHFL_T_ST25RU3993_TuningCaps (USED_ANTENNA.A1, (byte)0x00,  caps);<br>
 * 		retCode = tuningCaps.commit();
 * 
 * STUHFL_T_ST25RU3993_TuningCaps  tuningCaps = new STUHFL_T_ST25RU3993_TuningCaps (USED_ANTENNA.A1, (byte)0x00,  caps);<br>
 * 		retCode = tuningCaps.fetch ();
 * </PRE>
 * 
 */
public class STUHFL_T_ST25RU3993_TuningCaps extends BR_ST25RU3993_TuningCaps {

	/**
	 * Antenna to configure the capacitors for
	 */
	public STUHFL_E.USED_ANTENNA antenna;   // rw

	/**
	 * Index in the channel list
	 */
	public short channelListIdx;  // rw

	/**
	 * Capacitor values that belong to antenna and channelListIdx.
	 */
	public BR_ST25RU3993_TuningCaps.STUHFL_T_ST25RU3993_Caps caps; // rw


	/**
	 * Defaults to antenna A1, channel index 0 and a freshly created caps object.
	 */
	public STUHFL_T_ST25RU3993_TuningCaps () {
		super();
	    this.antenna = STUHFL_E.USED_ANTENNA.A1;
	    this.channelListIdx = 0;
	    this.caps = new BR_ST25RU3993_TuningCaps.STUHFL_T_ST25RU3993_Caps ();
	}


	/**
	 * channelIdx is a byte widened to short with sign extension, so (byte)0xFF becomes -1, not
	 * 255.
	 */
	public STUHFL_T_ST25RU3993_TuningCaps (STUHFL_E.USED_ANTENNA antenna, byte channelIdx,
			BR_ST25RU3993_TuningCaps.STUHFL_T_ST25RU3993_Caps  caps) {
		super();
		this.antenna = antenna;
		this.channelListIdx = channelIdx;
		this.caps = caps;
	}


	/**
	 * caps is not copied. Both objects share one caps instance, so a change made through either
	 * shows in both.
	 */
	public STUHFL_T_ST25RU3993_TuningCaps (STUHFL_T_ST25RU3993_TuningCaps other) {
		super();
		this.antenna = other.antenna;
		this.channelListIdx = other.channelListIdx;
		this.caps = other.caps;
	}

	/**
	 * caps is replaced by the reference held in param, not updated in place.
	 */
	private void applyFields(BR_ST25RU3993_TuningCaps.Fields param) {
		this.antenna = STUHFL_E.USED_ANTENNA.int2Enum(param.antenna);
		this.channelListIdx = param.channelListIdx;
		this.caps = param.caps;
	}


	/**
	 * A null antenna throws NullPointerException here.
	 */
	private BR_ST25RU3993_TuningCaps.Fields toFields() {
		return new BR_ST25RU3993_TuningCaps.Fields(this.antenna.toInt(), this.channelListIdx, this.caps);
	}

	/**
	* Write all fields of the object back to the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * 
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		return STUHFL_E.RET_CODE.int2Enum(_Set_TuningCaps(toFields()));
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
		final BR_ST25RU3993_TuningCaps.Fields param = toFields();

		// antenna and channelListIdx select the entry to read. If the code is not NONE, nothing
		// changes.
		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_TuningCaps(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			applyFields(param);
		}
		return retValue;
	}
	
	/**
	 * 
	 * @return Return the string representation of the object.. <br>
	 * <br>
	 */
	@Override
	public String toString() {
		return "BR_ST25RU3993_TuningCaps [antenna=" + antenna + ", channelListIdx=" + channelListIdx + ", caps=" + caps
				+ "]";
	}

}
