package com.drametix.stuhfl;

import com.drametix.stuhflBridge.BR_ST25RU3993_Gen2_FilterCalibration;

/**
 * The GEN2 filter calibration.
 *
 */
public class STUHFL_T_ST25RU3993_Gen2_FilterCalibration extends BR_ST25RU3993_Gen2_FilterCalibration {

	/**
	 * See {@link STUHFL_E#GEN2_BLF}.
	 */
	public STUHFL_E.GEN2_BLF blf;

	/**
	 * See {@link STUHFL_E#GEN2_CODING}.
	 */
	public STUHFL_E.GEN2_CODING coding;

	/**
	 * Configure Radio Frequency filter cutoff.
	 * 
	 * <p>
	 * The High Pass filter is close to Data0 and Data1 (Received Values) and
	 * Unmodulated carrier (ideally transparent).
	 * </p>
	 * <p>
	 * It allows Flicker noise reduction (DC residual drifts).<br/>
	 * It affects Data 0 and 1 (Received and Frequency lowering).
	 * </p>
	 * <p>
	 * A too low value have negative effect on Tag BLF reduction levels.
	 * </p>
	 * <p>
	 * It is strongly advised against the modification of this setting.<br/>
	 * If having to do so - recompilation.
	 * </p>
	 * 
	 */
	public byte highPass;

	/**
	 * Configure Baseband filter cutoff.
	 * 
	 * <p>
	 * The Low Pass filter is for On-Off modulation application, close to
	 * Unmodulated carrier (ideally transparent) and deep Beat Tone mute.
	 * </p>
	 * <p>
	 * This setting is insensitive to multi-layers emission (from TTM test number
	 * 01 to 09).<br/>
	 * It excludes short pulse modulation test number 10, 11 and 12.
	 * </p>
	 * <p>
	 * It affects received BLF lowering.<br/>
	 * BLF lowering = Data 0.<br/>
	 * BLF increasing = Data1.<br/>
	 * Effect on received data is strong but rely on THD compliance with low pass
	 * filter roll-off slope.
	 * </p>
	 * <p>
	 * It removes high frequency sideband &gt; BLF tone of applied to any carrier
	 * with modulation depth &gt; ASK 5 %.
	 * </p>
	 * <p>
	 * Reduced values protect reader TTM rejection while increased ones have
	 * bigger impact on received sensitivity but reduce RU3993 self immunity.
	 * </p>
	 */
	public byte lowPass;

	/**
	 * Creates a default Gen2 filter calibration instance.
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
	 * <td>blf</td>
	 * <td>{@link STUHFL_E.GEN2_BLF#BLF_256}</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>coding</td>
	 * <td>{@link STUHFL_E.GEN2_CODING#MILLER8}</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>highPass</td>
	 * <td>8</td>
	 * </tr>
	 * 
	 * <tr>
	 * <td>lowPass</td>
	 * <td>8</td>
	 * </tr>
	 * 
	 * </table>
	 * 
	 */
	public STUHFL_T_ST25RU3993_Gen2_FilterCalibration() {
		// All four fields get defaults, so toFields can call toInt() on blf and coding of a
		// freshly built instance.
		blf = STUHFL_E.GEN2_BLF.BLF_256;
		coding = STUHFL_E.GEN2_CODING.MILLER8;
		highPass = 8;
		lowPass = 8;
	}

	/**
	 * Creates a Gen2 filter calibration instance with specified values.
	 * 
	 * @param blf
	 *          See {@link STUHFL_E#GEN2_BLF}.
	 * @param coding
	 *          See {@link STUHFL_E#GEN2_CODING}.
	 * @param highPass
	 *          See {@link #highPass}.
	 * @param lowPass
	 *          See {@link #lowPass}.
	 */
	public STUHFL_T_ST25RU3993_Gen2_FilterCalibration(STUHFL_E.GEN2_BLF blf, STUHFL_E.GEN2_CODING coding, byte highPass,
			byte lowPass) {
		// Stored as given, with no range check. A null blf or coding only fails later, when commit
		// or fetch calls toInt().
		this.blf = blf;
		this.coding = coding;
		this.highPass = highPass;
		this.lowPass = lowPass;
	}

	/**
	 * Creates a duplicate of the incoming instance 'calibration'.
	 * 
	 * @param calibration
	 *          The incoming instance.
	 */
	public STUHFL_T_ST25RU3993_Gen2_FilterCalibration(STUHFL_T_ST25RU3993_Gen2_FilterCalibration calibration) {
		// Enum constants are shared and the two filters are primitives, so assigning each field
		// gives an independent duplicate. A null calibration throws NullPointerException.
		this.blf = calibration.blf;
		this.coding = calibration.coding;
		this.highPass = calibration.highPass;
		this.lowPass = calibration.lowPass;
	}

	/**
	 * highPass and lowPass come back as raw signed bytes. A reading above 127 appears negative,
	 * for example 0x90 as -112.
	 */
	private void applyFields(Fields fields) {
		this.blf = STUHFL_E.GEN2_BLF.int2Enum(fields.blf);
		this.coding = STUHFL_E.GEN2_CODING.int2Enum(fields.coding);
		this.highPass = fields.highPass;
		this.lowPass = fields.lowPass;
	}

	private Fields toFields() {
		// Field order must match the bridge Fields constructor: blf, coding, highPass, lowPass.
		// Swapping the two filter bytes would still compile because both are byte.
		Fields fields = new Fields(this.blf.toInt(), this.coding.toInt(), this.highPass, this.lowPass);
		return fields;
	}

	/**
	 * <p>
	 * Stores current instance to firmware.
	 * </p>
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gen2_FilterCalibration filterCalibration = new STUHFL_T_ST25RU3993_Gen2_FilterCalibration();
	 * ret = filterCalibration.commit();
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

		// The bridge's integer status is mapped to RET_CODE. This instance is not modified by a
		// commit.
		return STUHFL_E.RET_CODE.int2Enum(super._Set_Gen2_FilterCalibration(toFields()));
	}

	/**
	 * <p>
	 * Loads firmware's instance to current.
	 * </p>
	 * 
	 * <pre>
	 * <code>STUHFL hfl = STUHFL.getInstance();
	 * hfl.connect();
	 * 
	 * STUHFL_T_ST25RU3993_Gen2_FilterCalibration filterCalibration = new STUHFL_T_ST25RU3993_Gen2_FilterCalibration();
	 * ret = filterCalibration.fetch();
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

		// The record starts with the current values and is filled in by the bridge. applyFields
		// runs only on NONE, so a failed read keeps the previous values.
		Fields fields = toFields();
		STUHFL_E.RET_CODE result = STUHFL_E.RET_CODE.int2Enum(super._Get_Gen2_FilterCalibration(fields));
		if (result == STUHFL_E.RET_CODE.NONE)
			applyFields(fields);
		return result;
	}

	@Override
	public String toString() {
		// highPass and lowPass are printed as signed bytes.
		return "BR_ST25RU3993_Gen2FilterCalibration [blf=" + blf + ", coding=" + coding + ", highPass=" + highPass
				+ ", lowPass=" + lowPass + "]";
	}
}
