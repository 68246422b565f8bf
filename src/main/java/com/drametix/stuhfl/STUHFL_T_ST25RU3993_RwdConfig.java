package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_RwdConfig;

/**
 * Holds a configuration data value used in the rwd configuration parameters.
 * Use this class like this:
 * <PRE>
 * STUHFL_T_ST25RU3993_RwdConfig  rwdCfg = new STUHFL_T_ST25RU3993_RwdConfig (RWD_CFG_ID.POWER_DOWN_MODE, POWER.NORMAL.toInt());<br>
 * 		retCode = rwdCfg.commit();
 * 
 * STUHFL_T_ST25RU3993_RwdConfig  rwdCfg = new STUHFL_T_ST25RU3993_RwdConfig (RWD_CFG_ID.POWER_DOWN_MODE, POWER.NORMAL.toInt());<br>
 * 		retCode = rwdCfg.fetch ();
 * </PRE>
 * 
 */

public class STUHFL_T_ST25RU3993_RwdConfig extends BR_ST25RU3993_RwdConfig {

	/**
	 * Configuration parameter identifier
	 */
	public STUHFL_E.RWD_CFG_ID id;       // rw

	/**
	 * Raw configuration value for id. Its meaning and range depend on which id is selected.
	 */
	public int value;              // rw


	/**
	 * Defaults to POWER_DOWN_MODE with POWER.NORMAL, the same pair as the usage example.
	 */
	public STUHFL_T_ST25RU3993_RwdConfig() {

		super();
		this.id = STUHFL_E.RWD_CFG_ID.POWER_DOWN_MODE;
		this.value = STUHFL_E.POWER.NORMAL.toInt();
	}


	/**
	 * Nothing is validated here. A mismatched id and value shows up only in the reader's return
	 * code.
	 */
	public STUHFL_T_ST25RU3993_RwdConfig(STUHFL_E.RWD_CFG_ID id, int value) {
		super();
		this.id = id;
		this.value = value;
	}


	public STUHFL_T_ST25RU3993_RwdConfig(STUHFL_T_ST25RU3993_RwdConfig other) {
		super();
		this.id = other.id;
		this.value = other.value;
	}

	/**
	 * The id is mapped back from its integer form, so after fetch the reply decides the id.
	 */
	private void applyFields(BR_ST25RU3993_RwdConfig.Fields param) {		
		this.id = STUHFL_E.RWD_CFG_ID.int2Enum(param.id);
		this.value = param.value;
	}


	/**
	 * A null id throws NullPointerException here, before anything is sent.
	 */
	private BR_ST25RU3993_RwdConfig.Fields toFields() {
		return new BR_ST25RU3993_RwdConfig.Fields(this.id.toInt(), this.value);
	}


	/**
	* Write all fields of the object back to the reader.
	* <br>
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * 
	 */
	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}
		return STUHFL_E.RET_CODE.int2Enum(_Set_RwdCfg(toFields()));
	}


	/**
	* Fetches all fields of the object from the reader.
	* <br>
	* 
	 * <br>
	 * @return Return code. See RET_CODE for possible return values. <br>
	 * 
	 */
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected()) {
			return STUHFL_E.RET_CODE.IO;
		}

		// create a transport instance of the entity to be updated
		final BR_ST25RU3993_RwdConfig.Fields param = toFields();

		// id selects which parameter is read. The fields change only when the code is NONE.
		final STUHFL_E.RET_CODE retValue = STUHFL_E.RET_CODE.int2Enum(_Get_RwdCfg(param));
		if (retValue == STUHFL_E.RET_CODE.NONE) {
			// applyFields to the managed entity
			applyFields(param);
		}
		return retValue;
	}
	
	@Override
	/**
	 * Get object string.
	 * 
	 * @return The object string.
	 * 
	 */
	public String toString() {
		return "BR_ST25RU3993_RwdConfig [id=" + id + ", value=" + value + "]";
	}

}
