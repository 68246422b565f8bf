package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gb29768_ProtocolCfg;

/**
 * The GB29768 protocol configurations.
 *
 */
public class STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg extends BR_ST25RU3993_Gb29768_ProtocolCfg {

	/**
	 * See {@link STUHFL_E#TREXT_LEAD}.
	 */
	public STUHFL_E.TREXT_LEAD trext;

	/**
	 * See {@link STUHFL_E#GB29768_BLF}.
	 */
	public STUHFL_E.GB29768_BLF blf;

	/**
	 * See {@link STUHFL_E#GB29768_CODING}.
	 */
	public STUHFL_E.GB29768_CODING coding;

	/**
	 * See {@link STUHFL_E#GB29768_TC}.
	 */
	public STUHFL_E.GB29768_TC tc;

	/**
	 * Creates a default protocol configuration instance.
	 * 
	 * <p>
	 * The default values are as follows.<br/>
	 * 
	 * <table border=1>
	 * <tr>
	 * <th>Name</th>
	 * <th>Value</th>
	 * </tr>
	 * 
	 * <tr>
	 * <td>trext</td>
	 * <td>{@link STUHFL_E.TREXT_LEAD#ON}</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>blf</td>
	 * <td>{@link STUHFL_E.GB29768_BLF#BLF_320}</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>coding</td>
	 * <td>{@link STUHFL_E.GB29768_CODING#MILLER2}</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>tc</td>
	 * <td>{@link STUHFL_E.GB29768_TC#TC_12_5}</td>
	 * </tr>
	 * 
	 * </table>
	 */
	public STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg() {
		// Each field gets a non-null default, so toFields can call toInt() on all four enums of a
		// freshly built instance.
		trext = STUHFL_E.TREXT_LEAD.ON;
		blf = STUHFL_E.GB29768_BLF.BLF_320;
		coding = STUHFL_E.GB29768_CODING.MILLER2;
		tc = STUHFL_E.GB29768_TC.TC_12_5;
	}

	/**
	 * Creates a protocol configuration instance with specified values.
	 * 
	 * @param trext
	 *          See {@link STUHFL_E#TREXT_LEAD}.
	 * @param blf
	 *          See {@link STUHFL_E#GB29768_BLF}.
	 * @param coding
	 *          See {@link STUHFL_E#GB29768_CODING}.
	 * @param tc
	 *          See {@link STUHFL_E#GB29768_TC}.
	 */
	public STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg(STUHFL_E.TREXT_LEAD trext, STUHFL_E.GB29768_BLF blf,
			STUHFL_E.GB29768_CODING coding, STUHFL_E.GB29768_TC tc) {
		// Null is accepted here. A null enum only fails later, with NullPointerException, when
		// commit or fetch calls toInt().
		this.trext = trext;
		this.blf = blf;
		this.coding = coding;
		this.tc = tc;
	}

	/**
	 * Creates a duplicate of the incoming instance 'cfg'.
	 * 
	 * @param cfg
	 *          The incoming protocol configuration instance.
	 */
	public STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg(STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg cfg) {
		// Unlike the inventory configuration, this copy does not run the default constructor. All
		// four fields are assigned directly, and since they are enums, copying the references
		// yields an independent duplicate.
		this.trext = cfg.trext;
		this.blf = cfg.blf;
		this.coding = cfg.coding;
		this.tc = cfg.tc;
	}

	/**
	 * Maps the integer codes read from firmware back to enums. This runs only when fetch got NONE,
	 * so a failed read leaves the current values in place.
	 */
	private void applyFields(Fields fields) {
		this.trext = STUHFL_E.TREXT_LEAD.int2Enum(fields.trext);
		this.blf = STUHFL_E.GB29768_BLF.int2Enum(fields.blf);
		this.coding = STUHFL_E.GB29768_CODING.int2Enum(fields.coding);
		this.tc = STUHFL_E.GB29768_TC.int2Enum(fields.tc);
	}

	private Fields toFields() {
		// Field order must match the bridge Fields constructor: trext, blf, coding, tc.
		Fields fields = new Fields(this.trext.toInt(), this.blf.toInt(), this.coding.toInt(), this.tc.toInt());
		return fields;
	}

	/**
	 * Stores current instance to firmware.
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg cfg = new STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg();
	 * ret = cfg.commit();
	 * 
	 * ...
	 * 
	 * hfl.disconnect();</code>
	 * </pre>
	 * 
	 * @return See {@link STUHFL_E#RET_CODE}.
	 * 
	 * @see #fetch()
	 */
	public STUHFL_E.RET_CODE commit() {
		// Without a connection, IO is returned and the bridge is never called.
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;

		return STUHFL_E.RET_CODE.int2Enum(super._Set_Gb29768_Protocol_Cfg(toFields()));
	}

	/**
	 * Loads firmware's instance to current.
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg cfg = new STUHFL_T_ST25RU3993_Gb29768_ProtocolCfg();
	 * ret = cfg.fetch();
	 * 
	 * ...
	 * 
	 * hfl.disconnect();</code>
	 * </pre>
	 * 
	 * @return See {@link STUHFL_E#RET_CODE}.
	 * 
	 * @see #commit()
	 */
	public STUHFL_E.RET_CODE fetch() {
		if (!STUHFL.getInstance().isConnected())
			return STUHFL_E.RET_CODE.IO;

		// The current values pre-fill the record the bridge writes the firmware values into. They
		// are copied back only on NONE.
		Fields fields = toFields();
		STUHFL_E.RET_CODE result = STUHFL_E.RET_CODE.int2Enum(super._Get_Gb29768_Protocol_Cfg(fields));
		if (result == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return result;
	}

	@Override
	public String toString() {
		return "BR_ST25RU3993_Gb29768ProtocolCfg [trext=" + trext + ", blf=" + blf + ", coding=" + coding + ", tc="
				+ tc + "]";
	}
}
