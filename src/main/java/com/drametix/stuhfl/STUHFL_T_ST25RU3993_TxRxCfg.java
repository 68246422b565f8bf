package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_TxRxCfg;

/**
 * Data structure holding the configuration parameters of the transmitter and receiver.<br>
 * Use this class like this: <br>
 * <PRE>
 * STUHFL_T_ST25RU3993_TxRxCfg txRxCfg = new STUHFL_T_ST25RU3993_TxRxCfg((byte)0xFE, (byte)0x03, USED_ANTENNA.A1, 0x01, (short)0x03);<br>
 * retCode = txRxCfg.commit(); <br>
 * 
 * STUHFL_T_ST25RU3993_TxRxCfg txRxCfg = new STUHFL_T_ST25RU3993_TxRxCfg();<br>
 * retCode = txRxCfg.fetch(); <br>
 * </PRE>
 * 
 * 
 */
public class STUHFL_T_ST25RU3993_TxRxCfg extends BR_ST25RU3993_TxRxCfg {

	/**
	 * Power level of the transceiver output ( default is -2)
	 */
	public byte txOutputLevel;               // rw

	/**
	 * The receiver sensitivity. (default is 3)
	 */
	public byte rxSensitivity;				 // rw

	/**
	 * Selects the antenna used for data exchange (default is A1)
	 */
	public STUHFL_E.USED_ANTENNA usedAntenna; // rw
	
	/**
	 * Interval for alternating between antennas. (default is 1)
	 */
	public int alternateAntennaInterval;      // rw

	/**
	 * Reserved field, still carried in both directions through toFields and applyFields.
	 */
	public short rfu;  // rfu


	/**
	 * Defaults are output level -2, sensitivity 3, antenna A1, interval 1 and rfu 3, matching the
	 * field descriptions.
	 */
	public STUHFL_T_ST25RU3993_TxRxCfg() {
		super ();
		this.txOutputLevel = -2;
		this.rxSensitivity = 3;
		this.usedAntenna = STUHFL_E.USED_ANTENNA.A1;
		this.alternateAntennaInterval = 1;
		this.rfu = 3;
	}


	/**
	 * Values are stored as given with no range checks. On commit, the reader's return code reports
	 * a rejected setting.
	 */
	public STUHFL_T_ST25RU3993_TxRxCfg(byte txOutputLevel, byte rxSensitivity, STUHFL_E.USED_ANTENNA usedAntenna,
			int alternateAntennaInterval, short rfu) {
		super ();
		this.txOutputLevel = txOutputLevel;
		this.rxSensitivity = rxSensitivity;
		this.usedAntenna = usedAntenna;
		this.alternateAntennaInterval = alternateAntennaInterval;
		this.rfu = rfu;
	}


	/**
	 * Every field is a primitive or an enum constant, so this is a full independent copy.
	 */
	public STUHFL_T_ST25RU3993_TxRxCfg(STUHFL_T_ST25RU3993_TxRxCfg other) {
		super ();
		this.txOutputLevel = other.txOutputLevel;
		this.rxSensitivity = other.rxSensitivity;
		this.usedAntenna = other.usedAntenna;
		this. alternateAntennaInterval = other. alternateAntennaInterval;
		this.rfu = other.rfu;
	}

	/**
	 * Every field, rfu included, is overwritten from the reader's reply.
	 */
	private void applyFields(BR_ST25RU3993_TxRxCfg.Fields param) {
		this.txOutputLevel = param.txOutputLevel;
		this.rxSensitivity = param.rxSensitivity;
		this.usedAntenna = STUHFL_E.USED_ANTENNA.int2Enum(param.usedAntenna);
		this.alternateAntennaInterval = param.alternateAntennaInterval;
		this.rfu = param.rfu;
	}


	/**
	 * usedAntenna travels as its integer form. A null usedAntenna throws NullPointerException.
	 */
	private BR_ST25RU3993_TxRxCfg.Fields toFields() {
		return new BR_ST25RU3993_TxRxCfg.Fields(this.txOutputLevel, this.rxSensitivity, this.usedAntenna.toInt(),
				this.alternateAntennaInterval, this.rfu);
	}


	/**
	* Write all fields of the object back to the reader.
	* 
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * <br>
	 */
	public STUHFL_E.RET_CODE commit() {
		// Returns IO without contacting the reader when no connection is open.
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		return STUHFL_E.RET_CODE.int2Enum(_Set_TxRxCfg(toFields()));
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
		final BR_ST25RU3993_TxRxCfg.Fields param = toFields();

		// The current field values are passed in, but they are replaced only when the code is
		// NONE.
		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_TxRxCfg(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			applyFields(param);
		}
		return retValue;
	}
	
	/**
	 * 
	 * @return The string representation of the object.. <br>
	 */
	@Override
	public String toString() {
		return "BR_ST25RU3993_TxRx_Cfg [txOutputLevel=" + txOutputLevel + ", rxSensitivity=" + rxSensitivity
				+ ", usedAntenna=" + usedAntenna + ", alternateAntennaInterval=" + alternateAntennaInterval + ", rfu="
				+ rfu + "]";
	}
}
