/*
 * Wraps one flag, external, and exchanges it with the connected reader. commit sends it through
 * the bridge. fetch adopts the returned value only when the call returns NONE. Both return IO when
 * STUHFL reports no connection.
 */
package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_PowerAmplifierCfg;

public class STUHFL_T_ST25RU3993_PowerAmplifierCfg extends
		BR_ST25RU3993_PowerAmplifierCfg {

	public boolean external;

	private void applyFields(Fields fields) {
		this.external = fields.external;
	}

	private Fields toFields() {
		return new Fields(this.external);
	}
	
	/**
	 * Defaults to true; a boolean field left unset would be false.
	 */
	public STUHFL_T_ST25RU3993_PowerAmplifierCfg(){
		external = true;
	}

	public STUHFL_T_ST25RU3993_PowerAmplifierCfg(
			STUHFL_T_ST25RU3993_PowerAmplifierCfg config) {
		this.external = config.external;
	}

	public STUHFL_T_ST25RU3993_PowerAmplifierCfg(boolean external) {
		this.external = external;
	}

	public STUHFL_E.RET_CODE commit() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		return STUHFL_E.RET_CODE.int2Enum(_Set_PowerAmplifierCfg(toFields()));
	}

	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;
		Fields fields = toFields();
		STUHFL_E.RET_CODE retCode = STUHFL_E.RET_CODE.int2Enum(_Get_PowerAmplifierCfg(fields));
		// On any code other than NONE, external keeps its previous value.
		if (retCode == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return retCode;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_PA_Cfg [external=" + external + "]";
	}

}
